package com.mathworks.matlab.api.editor;

import com.mathworks.matlab.api.menus.MenuGroupID;

/*
 * Stand-in for the host editor's menu groups com.mathworks.matlab.api.editor.EditorMenuGroupID (in no
 * part): the groups of the editor's context menu, in the order a menu builder lays them out. Called
 * members only.
 */
public enum EditorMenuGroupID implements MenuGroupID {
    CONTEXT_SELECTION_GROUP,
    CONTEXT_EDIT_GROUP,
    CONTEXT_COMMENT_INDENT_GROUP,
    CONTEXT_DEBUG_GROUP,
    CONTEXT_FUNCTIONS_GROUP
}
