package com.mathworks.widgets.find;

import java.awt.Window;

/**
 * Listener for <code>FindDialog</code> receiving events pertaining to the parent
 * <code>FindClientInterface</code> component
 */
public interface FindParentListener {
    
    /** Fires when the parent <code>FindClientInterface</code> component gains focus in the
     *  <code>FindDialog</code>.
     *  
     * @param c - The parent component
     */
    void focusGained(FindClientInterface c);
    
    /** Fires when the <code>FindDialog</code> is "docked" i.e. within the FindClientInterface frame
     * (as opposed to undocked, i.e., in its own independent Find dialog box)
     * @param c - The parent component
     */
    void docked(FindClientInterface c);
    
    /** Fires when the <code>FindDialog</code> is "undocked" i.e. in its own independent Find dialog box
     * (as opposed to docked, i.e., within the FindClientInterface frame)
     * @param c - The parent component
     */
    void undocked(FindClientInterface c);
    /**
     * Fires when the parent is closing, allowing FindDialog
     * to save its state.
     * 
     * @param c - The parent component
     */
    void closing(FindClientInterface c);

    /**
     * Sets the search string to desired search within UI
     * @param search
     */
    void setSearchString(String search);

    /**
     * Returns the window of this parent
     * 
     * @return window
     */
    Window getWindow();
}
