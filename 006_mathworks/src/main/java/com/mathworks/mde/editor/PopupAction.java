package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * An entry of an editor's function popup: names a function and moves the editor's caret to the
 * line that declares it.
 */
public class PopupAction extends MJAbstractAction {

    private final Editor fEditor;
    private final int fFunctionLine;

    /** functionLine is zero-based; an editor of null makes an entry that only names. */
    public PopupAction(String functionName, int functionLine, Editor editor) {
        super(functionName);
        fFunctionLine = functionLine;
        fEditor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        if (fEditor != null) {
            fEditor.goToLine(fFunctionLine + 1, 1);
            fEditor.getTextComponent().requestFocus();
        }
    }
}
