/*
 * Static entry points that queue the open-project, create-project and retrieve-from-source-control
 * actions on the Swing event thread. Each call builds a fresh action and invokes it with a null
 * event, so these methods can be called from any thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.home.NewProjectFromSourceControl;

import javax.swing.SwingUtilities;

public class MATLABMenuHelpers {

    /**
     * Private so that the class is used only through its static methods.
     */
    private MATLABMenuHelpers() {}

    public static void executeOpenProjectAction() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Each run builds a new action with a deferred exception handler and passes a null
                // event, because no real event triggers it.
                new OpenProjectAction(new DeferredComponentExceptionHandler()).actionPerformed(null);
            }
        });
    }

    public static void executeNewSimulinkProjectAction() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new CreateProjectAction().actionPerformed(null);
            }
        });
    }

    /**
     * Executes the action to retrieve a new project from source control.
     */
    public static void executeRetrieveProjectAction() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new NewProjectFromSourceControl().actionPerformed(null);
            }
        });
    }
}
