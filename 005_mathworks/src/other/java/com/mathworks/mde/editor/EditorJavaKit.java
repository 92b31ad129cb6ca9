/*
 * Supplies the editor's Java kit under content type text/java-MATLAB with jump navigation on;
 * EditorApplication gets first chance to activate a component, and the base kit is used only when
 * that returns false.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.java.JavaKit;

import javax.swing.text.JTextComponent;

class EditorJavaKit extends JavaKit {

    public String getContentType() {
        return "text/java-MATLAB";
    }

    protected boolean supportsJumpNavigation() {
        return true;
    }
    
    public boolean activateComponent(final JTextComponent comp) {
        return EditorApplication.activateComponent(comp) ? true : super.activateComponent(comp);
    }
    
}
