/*
 * Opens the project check results in the project's overlay panel and runs the checks on the
 * project executor. The constructor must run on the EDT. It builds the job runner and closes the
 * overlay's current window. If that close succeeds, it shows a widget bound to the runner, and
 * that widget's close button closes the overlay again. Calling run() after construction starts the
 * checks off the EDT. The runner is created on the constructor's first line, so run() works even
 * when no window was shown.
 */
package com.mathworks.toolbox.slproject.project.GUI.integrity;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerWidget;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobWidgetCustomization;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheckResult;
import com.mathworks.toolbox.slproject.project.integrity.ProjectChecker;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ProjectCheckUI implements Runnable
{
    private final JobRunner<Boolean, ProjectCheck, ProjectCheckResult> fJobRunner;

    @ThreadCheck( access = OnlyEDT.class )
    public ProjectCheckUI(final ProjectUI aProjectUI )
    {
        // Goes through the overridable createProjectChecker hook, so a subclass can supply another
        // runner.
        fJobRunner = createProjectChecker(aProjectUI.getProjectControlSet());

        // When the overlay panel will not close its current window, no new window is opened,
        // though fJobRunner is already set.
        if (!aProjectUI.getOverlayPanel().close())
        {
            return;
        }

        final Runnable onClose = new Runnable()
        {
            @Override
            public void run()
            {
                aProjectUI.getOverlayPanel().close();
            }
        };

        final JobWidgetCustomization<Boolean, ProjectCheck, ProjectCheckResult> customization =
            new ProjectCheckerCustomization( aProjectUI.getHandler() )
            {
                @Override
                public Action getCloseAction()
                {
                    return new MJAbstractAction( SlProjectResources.getString( "ui.button.close" ) )
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            onClose.run();
                        }
                    };
                }
            };

        final JobRunnerWidget<Boolean, ProjectCheck, ProjectCheckResult> widget =
            JobRunnerWidget.newInstance(fJobRunner, customization);

        // The window is keyed by this class and is not stretched in either direction.
        aProjectUI.getOverlayPanel().newWindow(getClass())
            .setTitle(SlProjectResources.getString("checks.cm.title"))
            .setContent(widget)
            .setStretchX(false).setStretchY(false)
            .show();
    }

    public void run()
    {
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                // The runner is prepared with init(false) and then run, both on the executor
                // thread rather than the caller's.
                fJobRunner.init(false);
                fJobRunner.run();
            }
        });
    }

    protected ProjectChecker createProjectChecker(final ProjectManagementSet aProjectControlSet)
    {
        return new ProjectChecker(aProjectControlSet);
    }
}
