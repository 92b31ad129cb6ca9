package com.mathworks.matlab.api.editor.actions;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.actions.SelectionDelegate
 * (in no part): what an editor does with its selected text. Called members only.
 */
public interface SelectionDelegate {
    enum ActionType {
        EVALUATE,
        HELP,
        OPEN
    }
}
