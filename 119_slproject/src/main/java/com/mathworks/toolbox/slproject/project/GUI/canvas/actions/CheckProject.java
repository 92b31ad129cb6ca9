/*
 * Swing action that runs the project integrity check for the project shown in a ProjectUI by
 * building a new ProjectCheckUI on each click and running it; its label, icon, tooltip, gallery
 * category and priority all come from resource lookups made at construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.project.GUI.integrity.ProjectCheckUI;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

public class CheckProject extends MJAbstractAction {

    private final ProjectUI fProjectUI;

    public CheckProject(ProjectUI fProjectUI) {
        super(SlProjectResources.getString("Tool.checkProject.Label"), SlProjectIcons.getIcon("icon.checkProject"));
        this.fProjectUI = fProjectUI;
        setTip(SlProjectResources.getString("Tool.checkProject.Description"));

        putValue("Category", SlProjectResources.getString("Tool.gallery_category_projectChecks.Label"));
        // Shares its gallery category with DirtyFileManagementAction, which sets priority 4.0.
        putValue("Priority", 2.0);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        new ProjectCheckUI(fProjectUI).run();
    }
}
