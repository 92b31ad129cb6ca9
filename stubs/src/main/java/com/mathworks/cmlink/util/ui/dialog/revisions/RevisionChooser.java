package com.mathworks.cmlink.util.ui.dialog.revisions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;

/* Stand-in for the host's source-control link library (not in any part): the revisions of a file, newest first, for the user to pick one (null when cancelled or
   when there is no screen). */
final class RevisionChooser {

    private RevisionChooser() {
    }

    static List<Revision> revisions(File file, InternalCMAdapter adapter) throws ConfigurationManagementException {
        return new ArrayList<>(adapter.listRevisions(file));
    }

    static String[] names(List<Revision> revisions) {
        String[] names = new String[revisions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = revisions.get(i).getStringRepresentation();
        }
        return names;
    }

    static Revision choose(String title, File file, ApplicationInteractor interactor, List<Revision> revisions) {
        if (revisions.isEmpty() || GraphicsEnvironment.isHeadless()) {
            return null;
        }
        String[] names = names(revisions);
        Object chosen = JOptionPane.showInputDialog(interactor.getParentFrame(), file.getName(), title,
                JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(chosen)) {
                return revisions.get(i);
            }
        }
        return null;
    }
}
