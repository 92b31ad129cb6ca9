/*
 * Supplies the basic editor's per-instance actions, building a new object on every call. The close
 * action is a desktop DTChildAction; each other action is a GenericAction wrapping one
 * EditorAction id. The close action gets the CLOSE menu-merge tag, the "MATLAB Editor" action
 * context and the "CloseFile" command, and it registers its accelerator before it is returned.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

/**
 * InstanceActionFactory for the BasicEditor.
 */
public class BasicInstanceActionFactory extends InstanceActionFactory {
    /**
     * Unlike the other factory methods, this one returns an MJAbstractAction, not an EditorAction,
     * because it builds a desktop child action keyed by its merge tag rather than a GenericAction.
     */
    MJAbstractAction createCloseFileAction() {
        DTChildAction action = new DTChildAction(DTMenuMergeTag.CLOSE);
        action.putValue("ActionContext", "MATLAB Editor");
        action.putValue(DTChildAction.ACTION_COMMAND_KEY, "CloseFile");
        action.registerAccelerator();
        return action;
    }
    /**
     * From here on, each method differs only in the EditorAction id it passes, and each call makes
     * a fresh GenericAction, so two calls never return the same instance.
     */
    EditorAction createSaveAction() {
        return new GenericAction(EditorAction.SAVE);
    }
    EditorAction createSaveAsAction() {
        return new GenericAction(EditorAction.SAVE_AS);
    }
    EditorAction createGotoAction() {
        return new GenericAction(EditorAction.GOTO);
    }
    EditorAction createPrintSelAction() {
        return new GenericAction(EditorAction.PRINT_SEL);
    }
    EditorAction createMergeCommentsAction() {
        return new GenericAction(EditorAction.MERGE_COMMENTS);
    }
    EditorAction createFunctionMenuAction() {
        return new GenericAction(EditorAction.FUNCTION_MENU);
    }
    EditorAction createToggleBookmarkAction() {
        return new GenericAction(EditorAction.TOGGLE_BOOKMARK);
    }
    EditorAction createPrevBookmarkAction() {
        return new GenericAction(EditorAction.PREV_BOOKMARK);
    }
    EditorAction createNextBookmarkAction() {
        return new GenericAction(EditorAction.NEXT_BOOKMARK);
    }
    EditorAction createPrintAction() {
        return new GenericAction(EditorAction.PRINT);
    }
    EditorAction createPageSetupAction() {
        return new GenericAction(EditorAction.PAGE_SETUP);
    }
    EditorAction createFindSelAction() {
        return new GenericAction(EditorAction.FIND_SEL);
    }
    EditorAction createFindSelBackAction() {
        return new GenericAction(EditorAction.FIND_SEL_BACK);
    }
}
