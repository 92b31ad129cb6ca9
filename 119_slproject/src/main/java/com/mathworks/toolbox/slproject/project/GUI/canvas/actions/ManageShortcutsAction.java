/*
 * Swing action that opens the shortcut management widget in the ProjectUI overlay panel. Each
 * click fetches the project manager and progress controller through the two private helpers, which
 * read the UI's current control set. It then builds an EntryPointManagementWidget with a callback
 * that closes the overlay, fixes the widget's preferred width and shows it in a new overlay window
 * keyed by this class.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.view.EntryPointManagementWidget;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class ManageShortcutsAction extends MJAbstractAction {

    private final ProjectUI fProjectUI;

    public ManageShortcutsAction(ProjectUI fProjectUI) {
        super(SlProjectResources.getString("Tool.manageGroups.Label"));
        this.fProjectUI = fProjectUI;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        final ProjectManager projectManager = getProjectManager();

        final ProgressController progressController = getProgressController();
        final String title = SlProjectResources.getString("shortcut.manage.view");
        // Passed to the widget so it can close the overlay panel once the user finishes.
        final Runnable finishCallback = new Runnable() {
            @Override
            public void run() {
                fProjectUI.getOverlayPanel().close();
            }
        };

        final EntryPointManagementWidget manageShortcutsView = new EntryPointManagementWidget(projectManager, progressController, finishCallback);
        // Only the width is fixed, to the overlay width, with a height of -1; together with
        // setStretchX(false) below, the overlay's width follows this preferred width.
        manageShortcutsView.getComponent().setPreferredSize(new Dimension(UIConstants.OVERLAY_WIDTH, -1));

        new Disposable() {
            @Override
            public void dispose() {
                manageShortcutsView.dispose();
            }
        };

        fProjectUI.getOverlayPanel().newWindow(getClass())
                .setTitle(title)
                .setContent(manageShortcutsView)
                .setStretchX(false) // keep the overlay at the width of its content
                .show();
    }

    /**
     * Looked up on each call, so the current control set of the UI is used rather than one
     * captured at construction.
     */
    private ProjectManager getProjectManager() {
        return fProjectUI.getProjectControlSet().getProjectManager();
    }

    private ProgressController getProgressController() {
        return fProjectUI.getProjectControlSet().getProgressController();
    }
}
