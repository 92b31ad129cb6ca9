/*
 * Drives the creation of a new project from a ProjectCreator in a fixed order. It asks the user to
 * create the project folder, validates the creator, shows creation progress on the project canvas,
 * runs the creation, and then finishes setup on the ProjectExecutor. Each failed step returns
 * early, so later steps run only when the earlier ones succeeded. Canvas changes are posted to the
 * Swing event thread with invokeLater. Creation itself runs on the calling thread, and the
 * follow-up runs asynchronously on the executor.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation.util;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCreationCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectFolderCreationDialog;
import com.mathworks.toolbox.slproject.project.GUI.integrity.ProjectCheckerCanvasChild;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Class for (static) top-level control of the project creation process.
 */
public class ProjectCreationController
{
    /**
     * Only the static createProject is used; the private constructor keeps the class from being
     * instantiated.
     */
    private ProjectCreationController()
    {}

    /**
     * Blocks the caller while projectCreator.create() runs, since creation happens on the calling
     * thread; only the canvas updates and the final registration or checker setup are handed to
     * other threads.
     */
    public static void createProject(final ProjectCreator projectCreator,
                                     final ProjectCanvasController projectCanvasController,
                                     final JComponent parentComponent)
    {
        final File projectRoot = projectCreator.getProjectDirectory();

        final ViewContext context = new DeferredComponentExceptionHandler(parentComponent);

        // Check with the user if we may create the necessary project directory:
        if (!ProjectFolderCreationDialog.askToCreateProjectFolder(projectRoot, context))
            return;

        // See if all the parameters are complete, and if not show why:
        try
        {
            projectCreator.validate();
        }
        catch(ProjectException e)
        {
            // Validation failures are reported through the view context before any canvas change
            // has been posted, so returning here leaves the canvas untouched.
            context.handle(e);
            return;
        }

        // At this point we have all the parameters we need to create a project.
        // Show the creation progress on the canvas for the current project root:

        try
        {
            // Posted before create() is called, so the progress child is queued for display while
            // creation proceeds on this thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    projectCanvasController.setID(projectRoot.getAbsolutePath());
                    projectCanvasController.setChild(new ProjectCreationCanvasChild());
                }
            });
            // Does the (potentially expensive) creation of the project:
            projectCreator.create();
        }
        catch(ProjectException e)
        {
            // invokeLater runs tasks in the order they were posted, so this removal runs after the
            // earlier setID/setChild task and cannot be overtaken by it.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    projectCanvasController.removeCurrentChild();
                }
            });
            ProjectExceptionHandler.handle(e, parentComponent);
            return;
        }

        // Reached only when create() succeeded; the work is queued on the executor, so
        // createProject returns before registration or checker setup completes.
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Without a template or without a CM adapter, the project is just registered
                    // as a top-level project; otherwise the progress child is swapped for a CM
                    // status checker on the new folder.
                    if(!projectCreator.hasTemplate() || projectCreator.getCMAdapter() == null)
                    {
                        SingletonProjectStore.getInstance().addTopLevelProject(projectCreator.getProjectDirectory());
                    }
                    else
                    {
                        // The removal and the later setChild are posted in this order, so the
                        // progress child is gone before the checker is shown.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                projectCanvasController.removeCurrentChild();
                            }
                        });

                        // The checker is constructed here on the executor thread; only attaching
                        // it to the canvas is moved to the event thread.
                        final ProjectCheckerCanvasChild cmStatusChecker =
                            new ProjectCheckerCanvasChild(projectCreator.getProjectDirectory());

                        // Add cm status checker (replacing project creation progress):
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                projectCanvasController.setChild(cmStatusChecker);
                            }
                        });
                    }
                }
                catch(ProjectException | ConfigurationManagementException e)
                {
                    // Failures from registration or checker construction are reported against the
                    // parent component from the executor thread.
                    ProjectExceptionHandler.handle(e, parentComponent);
                }
            }
        });
    }
}
