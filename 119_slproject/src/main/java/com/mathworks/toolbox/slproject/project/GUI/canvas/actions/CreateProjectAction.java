/*
 * Swing action that opens the project creation dialog bound to a fresh canvas controller. Each
 * call to showCreationUI generates a new UUID as a session key, asks the canvas factory singleton
 * for the controller of that key, shows the dialog over the optional parent and returns the key to
 * the caller.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectCreationDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class CreateProjectAction extends MJAbstractAction {

    private final JComponent fParent;

    /**
     * With no parent the dialog is shown with a null parent, which is how NewProjectFromMatlab
     * uses it.
     */
    public CreateProjectAction() {
        this(null);
    }

    public CreateProjectAction(JComponent parent) {
        super(SlProjectResources.getString("canvas.menu.create"));
        fParent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) { showCreationUI(); }

    public String showCreationUI() {

        final String sessionID = UUIDGenerator.generateUUID();

        final ProjectCanvasController projectCanvasController = ProjectCanvasFactorySingleton
            .getInstance()
            .provideFor(sessionID);

        ProjectCreationDialog.show(fParent, projectCanvasController);

        return sessionID;
    }
}
