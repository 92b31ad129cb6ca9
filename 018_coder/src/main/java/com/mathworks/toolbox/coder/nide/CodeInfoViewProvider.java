package com.mathworks.toolbox.coder.nide;

import org.netbeans.editor.Coloring;

/**
 * Provides the view elements used to present the information of a
 * <code>CodeInfoSupport</code>.
 */
public interface CodeInfoViewProvider<T> {
    /**
     * Returns a factory used to create pop up views.
     * 
     * @return A <code>PopupViewFactory</code>, or null if this provider does not
     *         apply.
     * 
     * @see PopupViewFactory for more information
     */
    PopupViewFactory getPopupViewFactory();

    /**
     * This method gets a coloring scheme for an item to highlight the element at
     * a particular location.
     * 
     * @return A <code>Coloring</code> object that is to be used to attract
     *         attention to the associated location, or code.
     */
    Coloring getHighlightColoring();
}
