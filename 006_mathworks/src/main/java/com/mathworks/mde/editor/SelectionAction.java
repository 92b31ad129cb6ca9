package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.SelectionDelegate;

/**
 * Hands an editor's selected text to the engine: evaluates it, shows its help or opens it. An empty
 * selection takes the word at the caret.
 */
public class SelectionAction {

    private final SelectionDelegate.ActionType fType;

    public SelectionAction(SelectionDelegate.ActionType type) {
        fType = type;
    }

    public void doAction(Editor editor) {
        String selection = getSelectionOrWord(editor);
        Matlab matlab = EditorUtils.getMatlab();
        if (selection.isEmpty() || matlab == null) {
            return;
        }
        switch (fType) {
            case EVALUATE:
                matlab.evalConsoleOutput(selection);
                break;
            case HELP:
                matlab.evalConsoleOutput("help " + selection);
                break;
            case OPEN:
                matlab.evalConsoleOutput("open " + selection);
                break;
        }
    }

    static String getSelectionOrWord(Editor editor) {
        String selection = editor.getSelection();
        if (selection != null && !selection.trim().isEmpty()) {
            return selection.trim();
        }
        String text = editor.getText();
        int caret = Math.min(editor.getCaretPosition(), text.length());
        int start = caret;
        int end = caret;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        return text.substring(start, end);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }
}
