/*
 * Supplies the editor's HTML kit under content type text/html-MATLAB with jump navigation on;
 * EditorApplication gets first chance to activate a component, and the base kit is used only when
 * that returns false.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.html.HTMLKit;

import javax.swing.text.JTextComponent;

class EditorHTMLKit extends HTMLKit {
    
    public String getContentType() {
        return "text/html-MATLAB";
    }
    
    protected boolean supportsJumpNavigation() {
        return true;
    }
    
    public boolean activateComponent(final JTextComponent comp) {
        return EditorApplication.activateComponent(comp) ? true : super.activateComponent(comp);
    }
    
}
