/*
 * Runs the packaging build for the current project when its action fires. actionPerformed and the
 * one-argument startBuild disable the action, wait for the configuration's pending computations,
 * then on the event dispatch thread save the project and call the two-argument startBuild. That
 * overload creates the build process and starts it on the event dispatch thread, but only when no
 * other process is current. An invalid project instead resets the widget, shows the validation
 * error and reports failure to any monitor.
 */
package com.mathworks.toolbox.apps.desktop;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.DeploymentProcessAction;
import com.mathworks.project.impl.desktop.ProjectClient;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;

import java.awt.event.ActionEvent;

public final class PackageAction extends DeploymentProcessAction
{
    /**
     * Key passed to the superclass together with the build icon.
     */
    public static final String KEY = "BUILD"; //$NON-NLS-1$

    private PackageAppsButtonWidget fWidget;
    private ProjectClient fClient;

    public PackageAction(ProjectClient client, PackageAppsButtonWidget widget)
    {
        super(client, KEY, DocumentIcon.BUILD.getIcon());
        fWidget = widget;
        fClient = client;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // A null monitor means nothing outside this action is told how the build ends.
        startBuild(null);
    }

    public void startBuild(final DeploymentProcessMonitor monitor)
    {
        final Project project = ProjectGUI.getInstance().getCurrentProject();
        // With no open project the method returns at once and leaves the action enabled.
        if (project == null)
        {
            return;
        }
        
        // Kept disabled until the deferred work below re-enables it, so the action cannot be fired
        // again while pending computations finish.
        setEnabled(false);
        
        // The callback may not run on the event dispatch thread, so its body is posted there
        // before it touches the project or the action state.
        project.getConfiguration().afterPendingComputations(new Runnable()
        {
            public void run()
            {
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        // The project is saved first so the build sees the current settings,
                        // unless the target has auto-save turned off.
                        if (!project.getConfiguration().getTarget().isAutoSaveDisabled())
                        {
                            ProjectManager.forceSave(project);
                        }
                        setEnabled(true);
                        // This calls the two-argument overload, not this method again.
                        startBuild(project, monitor);
                    }
                });
            }
        });
    }

    public void startBuild(final Project project, final DeploymentProcessMonitor monitor)
    {
        try
        {
            // Creation runs on the calling thread and may throw InvalidProjectException, which is
            // handled below; only the start is posted to the event dispatch thread.
            final DeploymentProcess process = DeploymentEngine.createBuildProcess(project);
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    // If another process is already current, this build is dropped and the monitor
                    // gets no callback.
                    if (ProjectGUI.getInstance().getCurrentProcess() == null)
                    {
                        // Waits for any save still in progress, such as the forced save above,
                        // before the process starts.
                        ProjectManager.waitForSave(project);
                        if (monitor != null)
                        {
                            // The monitor is attached before start so it observes the whole
                            // process.
                            process.addMonitor(monitor);
                        }
                        start(process);
                    }
                }
            });
        }
        catch (final InvalidProjectException invalidProjectException)
        {
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    // Only the widget reset is posted to the event dispatch thread; the error
                    // display and monitor.failed run on the current thread.
                    fWidget.backToNormal();
                }
            });
            displayValidationError(invalidProjectException);
            
            if (monitor != null)
            {
                monitor.failed();
            }
        }
    }
}
