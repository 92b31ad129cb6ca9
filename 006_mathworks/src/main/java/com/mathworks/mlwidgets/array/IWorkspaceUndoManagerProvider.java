/*
 * Extends the undo manager provider contract with access to a workspace undo manager.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;

interface IWorkspaceUndoManagerProvider extends IUndoManagerProvider {
    WorkspaceUndoManager getWorkspaceUndoManager();
}
