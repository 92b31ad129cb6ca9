package com.mathworks.matlab.api.editor;

import com.mathworks.matlab.api.menus.MenuID;

/**
 * Stand-in for the host's script editor API: the editor's menus that plug-ins add to. Called
 * members only.
 */
public enum EditorMenuID implements MenuID {
    TOOLS
}
