/*
 * Opens the startup and shutdown file manager in an overlay window. The view's pending edits are
 * held in an AggregateApplyable that also backs the window's InteractiveApplyVeto. The view is
 * given two close callbacks: one that asks the veto first and one that bypasses it. The window is
 * created and vetoed before the view exists, because the first callback captures it.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.StartupShutdownManagementView;
import com.mathworks.toolbox.slproject.project.GUI.projectui.InteractiveApplyVeto;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.GUI.widgets.AggregateApplyable;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

/**
 * A tool to manage startup and shutdown files in overlay window
 *
 */
public class StartupShutdownToolAction extends MJAbstractAction
{
    private final ProjectUI fProjectUI;

    public StartupShutdownToolAction(final ProjectUI projectUI)
    {
        super(SlProjectResources.getString("startup.ui.manager.title"));
        fProjectUI = projectUI;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        final ProjectControlSet projectControlSet = fProjectUI.getProjectControlSet();
        final ProgressController progressController = projectControlSet.getProgressController();
        final ProjectManager projectManager = projectControlSet.getProjectManager();

        // Empty when the veto is built; the view's applyable is added later, and the veto reads
        // the aggregate when asked, not at construction.
        final AggregateApplyable midUiAggregateUserChanges = new AggregateApplyable();
        final ProjectOverlayWindow projectWindow = fProjectUI.getOverlayPanel().newWindow(this.getClass())
            .setTitle(SlProjectResources.getString("startup.ui.manager.title"))
            .setVeto(new InteractiveApplyVeto(midUiAggregateUserChanges, fProjectUI.getComponent()));

        // Closes through the overlay panel without consulting the veto, for when the view has
        // already dealt with its edits.
        final Runnable closeWithoutVetoAction = new Runnable()
        {
            @Override
            public void run()
            {
                fProjectUI.getOverlayPanel().closeWithoutVeto();
            }

        };
        // Closes only when canClose approves. If the veto objects, for example over unapplied
        // edits, the window stays open.
        final Runnable closeIfAllowed = new Runnable()
        {
            @Override
            public void run()
            {
                if (projectWindow.canClose())
                {
                    projectWindow.close();
                }
            }
        };
        final StartupShutdownManagementView startupShutdown = new StartupShutdownManagementView(projectManager, progressController,
            closeIfAllowed, closeWithoutVetoAction, fProjectUI.getHandler());
        midUiAggregateUserChanges.add(startupShutdown.getApplyable());

        // Only the width is pinned, to the standard overlay width. With setStretchX(false) below,
        // the window is not widened.
        startupShutdown.getComponent().setPreferredSize(new Dimension(UIConstants.OVERLAY_WIDTH, -1));
        projectWindow.setContent(startupShutdown)
            .setStretchX(false)
            .show();
    }
}
