/*
 * Supplies the editor's C/C++ kit under content type text/c-MATLAB with jump navigation on;
 * EditorApplication gets first chance to activate a component, and the base kit is used only when
 * that returns false.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.ccode.CPPKit;

import javax.swing.text.JTextComponent;

class EditorCPPKit extends CPPKit {

    public String getContentType() {
        return "text/c-MATLAB";
    }

    protected boolean supportsJumpNavigation() {
        return true;
    }
    
    public boolean activateComponent(final JTextComponent comp) {
        return EditorApplication.activateComponent(comp) ? true : super.activateComponent(comp);
    }

}
