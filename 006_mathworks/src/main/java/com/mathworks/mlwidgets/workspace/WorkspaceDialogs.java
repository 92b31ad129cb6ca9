package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.MJOptionPane;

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
}
