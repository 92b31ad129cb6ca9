/*
 * Opens the custom task management view inside the project UI's overlay panel. Each time the
 * action runs, it reads the control set and its progress controller from the ProjectUI, builds the
 * view with a disposer that closes the overlay without veto, and shows a new overlay window titled
 * with the same resource string as the action's label. The disposer is also the window's close
 * action. If building the view throws ProjectException, the UI's handler reports it and no window
 * is opened.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager.CustomTaskManagementView;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class CustomTaskToolAction extends MJAbstractAction {
    /**
     * Supplies the control set, overlay panel and exception handler, which are read again on every
     * invocation.
     */
    private final ProjectUI fProjectUI;
    
    public CustomTaskToolAction(ProjectUI projectUI) {
        super(SlProjectResources.getString("Tool.manageReporting.Label"));
        fProjectUI = projectUI;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        final ProjectControlSet pcs = fProjectUI.getProjectControlSet();
        final ProgressController pc = pcs.getProgressController();
        
        // Given to both the view and the window, so dismissal from the view and from the window's
        // close action ends the same way.
        Runnable disposer = new Runnable() {
            public void run() {
                fProjectUI.getOverlayPanel().closeWithoutVeto();
            }
        };
        
        CustomTaskManagementView view = null;
        final ViewContext handler = fProjectUI.getHandler();
        try {
            view = new CustomTaskManagementView(pcs, pc, disposer, handler);
            // The width is pinned to the overlay width, which matches setStretchX(false) below;
            // the height of -1 pairs with vertical stretching.
            view.getComponent().setPreferredSize(new Dimension(UIConstants.OVERLAY_WIDTH, -1));
        } catch (ProjectException ex) {
            handler.handle(ex);
            // Returning here keeps an empty window from being shown after the view fails to build.
            return;
        }
        
        String helpText = SlProjectResources.getString("Tool.manageReporting.Label");
        // The view is the window's content and the disposer its close action.
        fProjectUI.getOverlayPanel().newWindow(getClass()).setTitle(helpText).setContent(view)
                .setCloseAction(disposer).setStretchX(false).setStretchY(true).show();
    }
    
}
