package com.mathworks.mde.editor;

import com.mathworks.widgets.text.html.HTMLKit;

import javax.swing.text.JTextComponent;

/**
 * An HTMLKit extended for Editor
 * functionality (eg. double click to activate...)
 */
class EditorHTMLKit extends HTMLKit {

    /**
     * Override
     */
    public String getContentType() {
        // A distinct content type keeps this kit apart from the plain HTML kit.
        return "text/html-MATLAB";
    }

    /**
     * Indicate whether or not the document in this kit
     * supports jumping to line/column numbers.
     *
     * @return boolean
     */
    protected boolean supportsJumpNavigation() {
        return true;
    }

    public boolean activateComponent(JTextComponent c) {
        // The editor gets the first chance to activate the component. The base kit handles it only
        // when the editor declines.
        return (EditorApplication.activateComponent(c)) ?  true : super.activateComponent(c);
    }
}
