/*
 * Plain-text editor kit that reports the "text/txt-MATLAB" content type, enables jump navigation
 * and lets EditorApplication handle component activation first.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.plain.PlainKit;

import javax.swing.text.JTextComponent;

class EditorPlainKit extends PlainKit
{
    public String getContentType()
    {
        return "text/txt-MATLAB";
    }

    protected boolean supportsJumpNavigation()
    {
        return true;
    }
    
    public boolean activateComponent(JTextComponent component)
    {
        // Because || short-circuits, the superclass activation runs only when
        // EditorApplication.activateComponent returns false.
        return EditorApplication.activateComponent(component) || super.activateComponent(component);
    }
}
