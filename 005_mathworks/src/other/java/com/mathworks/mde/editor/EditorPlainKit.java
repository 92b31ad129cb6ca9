/*
 * Editor kit for plain text: reports a MATLAB plain-text content type, enables jump navigation,
 * and routes component activation through the editor application first.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.PlainKit;

import javax.swing.text.JTextComponent;

/**
 * Kit for MEditor.
 *
 */

class EditorPlainKit extends PlainKit {
    public String getContentType() {
        return "text/txt-MATLAB";
    }

    protected boolean supportsJumpNavigation() {
        return true;
    }

    public boolean activateComponent(JTextComponent target) {
        // The base kit handles activation only when the editor application returns false.
        return EditorApplication.activateComponent(target) ? true : super.activateComponent(target);
    }
}
