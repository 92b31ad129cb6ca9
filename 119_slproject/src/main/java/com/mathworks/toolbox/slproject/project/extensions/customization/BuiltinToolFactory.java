/*
 * Supplies the built-in project tools as Swing actions, each bound to the given ProjectUI. Without
 * a UI, no tools are offered.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.CheckProject;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.DirtyFileManagementAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ReportingFunctionAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.SearchAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.UpgradeAction;
import com.mathworks.toolbox.slproject.project.GUI.integrity.file.FileAdderDialog;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;

public class BuiltinToolFactory implements ProjectToolFactory {

    @Override
    public Collection<Action> create(ProjectManagementSet managementSet) {
        return Collections.emptySet();
    }

    @Override
    public Collection<Action> create(ProjectManagementSet managementSet, ProjectUI ui) {
        // Each call builds a fresh mutable list with new action objects, in the order added, all
        // tied to the ui passed in.
        Collection<Action> actions = new ArrayList<Action>();
        actions.add(new SearchAction(ui));
        actions.add(new CheckProject(ui));
        actions.add(new UpgradeAction(ui));
        actions.add(FileAdderDialog.newOpenAction(ui));
        actions.add(new DirtyFileManagementAction(ui));
        actions.add(new ReportingFunctionAction(ui));
        return actions;
    }
}
