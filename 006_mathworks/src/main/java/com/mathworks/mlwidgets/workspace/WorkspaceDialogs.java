package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.ObserverAdapter;

import java.awt.Component;
import java.awt.Frame;

/**
 * The dialogs of the workspace tools.
 */
public class WorkspaceDialogs {

    private WorkspaceDialogs() {
    }

    /**
     * Asks whether to delete the variables: all of them (WorkspaceCommands.CLEAR_ALL) or the
     * selected ones (WorkspaceCommands.CLEAR_SELECTED).
     *
     * @return JOptionPane.YES_OPTION when the user confirms
     */
    public static int showDefaultDeletionDialog(Frame parent, String title, int which) {
        String message = WorkspaceResources.getResource(which == WorkspaceCommands.CLEAR_ALL
                                                        ? "alert.clear.all" : "alert.clear.selected");
        return MJOptionPane.showConfirmDialog(parent, message, title,
                                              MJOptionPane.YES_NO_OPTION,
                                              MJOptionPane.QUESTION_MESSAGE);
    }

    /**
     * The observer of deletions in a workspace view: asks for confirmation and reports a failed
     * deletion, both in dialogs on the given parent; the records are named as the model names
     * them (variable, variables).
     */
    public static IDeletionObserver getDefaultDeletionObserver(VariableRecordlistModel model,
                                                               Component parent) {
        ObserverAdapter observer = new ObserverAdapter(model);
        observer.enableDeletionConfirmDialog(parent, WorkspaceResources.getResource("dialog.delete.title"));
        observer.enableDeletionFailureDialog(parent, WorkspaceResources.getResource("dialog.delete.title"));
        return observer;
    }

    /**
     * The observer of renames and value edits in a workspace view: reports a failed edit in a
     * dialog on the given parent.
     */
    public static IEditingObserver getDefaultEditingObserver(VariableRecordlistModel model,
                                                             Component parent) {
        ObserverAdapter observer = new ObserverAdapter(model);
        observer.enableEditingFailureDialog(parent, WorkspaceResources.getResource("dialog.edit.title"));
        return observer;
    }
}
