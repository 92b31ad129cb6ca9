package com.mathworks.cmlink.util.ui.dialog.revisions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.awt.GraphicsEnvironment;
import java.io.File;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/* Stand-in for the host's source-control link library (not in any part): shows the revisions of a file or folder, newest first. */
public final class RevisionLogDialog {

    private RevisionLogDialog() {
    }

    public static void showFor(ApplicationInteractor interactor, File file, InternalCMAdapter adapter) throws ConfigurationManagementException {
        String[] names = RevisionChooser.names(RevisionChooser.revisions(file, adapter));
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        JOptionPane.showMessageDialog(interactor.getParentFrame(), new JScrollPane(new JList<>(names)),
                "Log of " + file.getName(), JOptionPane.PLAIN_MESSAGE);
    }
}
