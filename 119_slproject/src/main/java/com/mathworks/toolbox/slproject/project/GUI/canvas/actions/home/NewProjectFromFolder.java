/*
 * Menu action that opens the project creation dialog, starting in the current MATLAB folder when
 * there is one. Each run generates a fresh UUID and asks the canvas factory singleton for the
 * controller tied to that ID. It then hands that controller and the optional parent component to
 * ProjectCreationDialog.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions.home;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectCreationDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;

public final class NewProjectFromFolder extends MJAbstractAction {

    /**
     * Parent for the creation dialog; it stays null when the no-argument constructor is used.
     */
    private JComponent fParent;

    @SuppressWarnings("unused")
    public NewProjectFromFolder() {
        super(SlProjectResources.getString("canvas.menu.createFromFolder"));
    }

    public NewProjectFromFolder(JComponent parent) {
        super(SlProjectResources.getString("canvas.menu.createFromFolder"));
        fParent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        String id = UUIDGenerator.generateUUID();
        ProjectCanvasController controller = ProjectCanvasFactorySingleton.getInstance().provideFor(id);
        // When no current directory is reported, the dialog overload without a start folder is
        // used instead.
        File startDirectory = MatlabPath.getCurrentDirectory();
        if (startDirectory != null) {
            ProjectCreationDialog.show(fParent, controller, startDirectory);
        } else {
            ProjectCreationDialog.show(fParent, controller);
        }
    }

}
