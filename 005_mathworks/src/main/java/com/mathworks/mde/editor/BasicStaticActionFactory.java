/*
 * Supplies the basic editor's shared actions, each built fresh on every call. Most are
 * GenericAction objects keyed by EditorAction ids. The group-close action is a desktop
 * DTChildAction with the CLOSE_GROUP merge tag, the "MATLAB Editor" context and the
 * "CloseEditorGroup" command.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

/**
 * StaticActionFactory for the BasicEditor.
 */
class BasicStaticActionFactory extends StaticActionFactory {
    EditorAction createNewFileAction() {
        GenericAction action = new GenericAction(EditorAction.NEW);
        // Only this action has its display name replaced, taken from the editor resource bundle
        // under menuitem.File.Mfile; the others keep the name GenericAction gives them.
        action.setName(EditorApplication.intlString("menuitem.File.Mfile"));
        return action;
    }
    MJAbstractAction createCloseGroupAction() {
        DTChildAction action = new DTChildAction(DTMenuMergeTag.CLOSE_GROUP);
        action.putValue("ActionContext", "MATLAB Editor");
        action.putValue(DTChildAction.ACTION_COMMAND_KEY, "CloseEditorGroup");
        action.registerAccelerator();
        return action;
    }
    EditorAction createOpenAction() {
        return new GenericAction(EditorAction.OPEN);
    }
    EditorAction createSaveAllAction() {
        return new GenericAction(EditorAction.SAVE_ALL);
    }
    EditorAction createFindAgainAction() {
        return new GenericAction(EditorAction.FIND_AGAIN);
    }
    EditorAction createFindAgainBackAction() {
        return new GenericAction(EditorAction.FIND_AGAIN_BACK);
    }
    EditorAction createFindAction() {
        return new GenericAction(EditorAction.FIND);
    }
    EditorAction createFindFilesAction() {
        return new GenericAction(EditorAction.FIND_FILES);
    }
}
