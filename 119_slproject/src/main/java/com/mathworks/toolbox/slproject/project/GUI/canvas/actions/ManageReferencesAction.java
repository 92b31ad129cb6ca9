/*
 * Swing action that shows the project references view in the ProjectUI overlay panel. On each
 * click it pulls the project manager and progress controller from the UI's current control set and
 * takes the singleton project store. It builds a ProjectReferencesOverlay from these plus a
 * callback that closes the overlay, then opens it in a new overlay window keyed by this class.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferencesOverlay;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

public class ManageReferencesAction extends MJAbstractAction {

    private final ProjectUI fProjectUI;

    public ManageReferencesAction(ProjectUI fProjectUI) {
        super(SlProjectResources.getString("Tool.projectReferences.Label"));
        this.fProjectUI = fProjectUI;
    }


    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // Read at click time rather than at construction, so the view uses whatever control set
        // the UI holds when the action is invoked.
        final ProjectControlSet controlSet = fProjectUI.getProjectControlSet();
        final ProjectManager    manager    = controlSet.getProjectManager();
        final ProgressController progressController = controlSet.getProgressController();

        final String title = SlProjectResources.getString("view.references");
        // Given to the view so it can close the overlay panel when it finishes.
        final Runnable finishCallback = new Runnable() {
            @Override
            public void run() {
                fProjectUI.getOverlayPanel().close();
            }
        };

        final ProjectStore store = SingletonProjectStore.getInstance();

        final ProjectReferencesOverlay view = new ProjectReferencesOverlay(manager, store, progressController, finishCallback);

        fProjectUI.getOverlayPanel().newWindow(getClass())
                .setTitle(title)
                .setContent(view)
                .show();
    }
}
