/*
 * Stand-in for the host comparison tool's dialog that says the files of a merge are identical
 * (com.mathworks.comparisons.gui.dialogs.IdenticalFilesDialog): during a source control merge the
 * user accepts the merge or cancels it, otherwise the user acknowledges.
 */
package com.mathworks.comparisons.gui.dialogs;

import com.mathworks.toolbox.shared.computils.types.Retriever;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public final class IdenticalFilesDialog {
    public enum RESULT {
        ACCEPT, OK, CANCEL
    }

    private IdenticalFilesDialog() {
    }

    public static RESULT showDialog(Retriever<JComponent> parent, boolean mergeInProgress) {
        String message = "The files have identical contents.";
        if (!mergeInProgress) {
            JOptionPane.showMessageDialog(parent.get(), message, "Identical files", JOptionPane.INFORMATION_MESSAGE);
            return RESULT.OK;
        }
        Object[] options = {"Accept", "Cancel"};
        int choice = JOptionPane.showOptionDialog(parent.get(), message + " Accept the merge?", "Identical files",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        return choice == 0 ? RESULT.ACCEPT : RESULT.CANCEL;
    }
}
