package com.mathworks.mde.editor;

import com.mathworks.widgets.text.ccode.CPPKit;

import javax.swing.text.JTextComponent;

/**
 * C/C++ kit for C files opened in the MATLAB Editor, registered under its own content type.
 */
class EditorCPPKit extends CPPKit {
    /**
     * @return The content type for this kit (used to register this kit with
     * the EditorKit registry).
     */ 
     public String getContentType () {
        // Special content type for C files opened in the MATLAB Editor.
        return "text/c-MATLAB";
    }
    
    /**
     * Return whether this kit supports jumping.
     * @return true
     */
    protected boolean supportsJumpNavigation() {
        return true;
    }
	public boolean activateComponent(JTextComponent component) {
		// Desktop activation is tried first. The base kit is used only when that returns false.
		if (EditorApplication.activateComponent(component)) {
			return true;
		} else {
			return super.activateComponent(component);
	 	}
	}
}
