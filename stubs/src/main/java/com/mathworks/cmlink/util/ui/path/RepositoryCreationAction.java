package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.util.path.RepositoryPathModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/*
 * Stand-in for the host's source-control link library (not in any part): creates a repository with
 * the creator and puts its path in the path model; a failure is shown over the parent.
 */
public class RepositoryCreationAction implements ActionListener {

    private final RepositoryLocationCreator fCreator;
    private final JComponent fParent;
    private final RepositoryPathModel fModel;

    public RepositoryCreationAction(RepositoryLocationCreator creator, JComponent parent, RepositoryPathModel model) {
        fCreator = creator;
        fParent = parent;
        fModel = model;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            RepositoryLocation location = fCreator.create();
            if (location != null) {
                fModel.setPath(location.getSourceControlSpecifier());
            }
        } catch (ConfigurationManagementException ex) {
            JOptionPane.showMessageDialog(fParent, ex.getMessage(), fCreator.getDescription(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
