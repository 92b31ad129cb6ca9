package com.mathworks.mde.editor;

/**
 * The editor's actions, each under the id it is bound and looked up by in the editor's key
 * bindings and action maps.
 */
public enum ActionID {
    CUT, COPY, PASTE, DELETE, SELECT_ALL, UNDO, REDO, SAVE, SAVE_ALL, PRINT, PRINT_SELECTION,
    INDENT, UNINDENT, SMART_INDENT, COMMENT, UNCOMMENT, MERGE_COMMENTS, TO_UPPERCASE, TO_LOWERCASE,
    NEXT_LOCATION, PREVIOUS_LOCATION, FIND, FIND_NEXT, FIND_PREVIOUS, FIND_SELECTION, FIND_PREVIOUS_SELECTION,
    FIND_FILES, FOLDS_MENU, COLLAPSE_FOLD, EXPAND_FOLD, COLLAPSE_ALL_FOLDS, EXPAND_ALL_FOLDS,
    EVALUATE_SELECTION, OPEN_SELECTION, HELP_ON_SELECTION, FUNCTION_BROWSER, FUNCTION_HINTS, SHOW_FUNCTIONS,
    COPY_FULL_PATH;

    private final String fId = name().toLowerCase().replace('_', '-');

    public String getId() {
        return fId;
    }
}
