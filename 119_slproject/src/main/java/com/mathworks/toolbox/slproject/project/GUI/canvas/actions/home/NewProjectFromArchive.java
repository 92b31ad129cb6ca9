/*
 * Provides an action that obtains a project canvas controller from the shared factory and places
 * an extract-project canvas in it. launchInSwing runs the same action on the Swing event thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions.home;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.util.UUIDGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.ExtractProjectCanvas;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * An {@link Action} to open a {@link ProjectCanvasController} with
 * the extract project canvas.
 */
public class NewProjectFromArchive extends MJAbstractAction {

    public NewProjectFromArchive()
    {
        super(SlProjectResources.getString("canvas.menu.extract"));
    }
    
    public void actionPerformed(final ActionEvent e)
    {
        final ProjectCanvasController canvasController ;
        // A fresh UUID is generated on every invocation, so each action asks the factory for a
        // controller under a key not used before.
        canvasController = ProjectCanvasFactorySingleton.getInstance().provideFor(UUIDGenerator.generateUUID());

        // The canvas is built around the same controller that then receives it as its child.
        canvasController.setChildWithLicenseCheck(new ExtractProjectCanvas(canvasController));
    }
    
    public static void launchInSwing()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Passing null is acceptable because actionPerformed never reads its event
                // argument.
                new NewProjectFromArchive().actionPerformed(null);
            }
        });
    }
}
