/*
 * Swing action that shows the project path panel in a new ProjectUI overlay window keyed by this
 * class. The window is created first so the panel's close callback can refer to it. It then
 * receives the panel, a title and a non-stretching width before being shown.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.references.path.ProjectPathPanel;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

public class PathAction extends MJAbstractAction {

    private static final String KEY = "Tool.projectPath.Label";

    private final ProjectUI fProjectUI;

    public PathAction(ProjectUI fProjectUI) {
        super(SlProjectResources.getString(KEY));
        this.fProjectUI = fProjectUI;
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {

        // Created before the panel because the close callback below captures this window and
        // closes it directly, whereas ManageReferencesAction closes the whole overlay panel.
        final ProjectOverlayWindow projectWindow = fProjectUI
                .getOverlayPanel()
                .newWindow(PathAction.this.getClass());

        final ProjectPathPanel projectPathPanel = new ProjectPathPanel(fProjectUI, new Runnable() {
            @Override
            public void run() {
                projectWindow.close();
            }
        });

        projectWindow
                .setContent(projectPathPanel)
                .setTitle(SlProjectResources.getString("projectPath.title"))
                .setStretchX(false)
                .show();
    }
}
