package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.ProjectSettingsAction;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.proj.settingsui.NewSettingsDialog;
import com.mathworks.toolbox.coder.proj.settingsui.ProjectSettingsDialog;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Reproduction of <code>Project</code> <code>Action</code> to modify Project settings.
 */
final class CoderProjectSettingsAction extends ProjectSettingsAction {
    /**
     * Constructs and shows a {@code ProjectSettingsDialog} or an {@code 
     * NewSettingsDialog} that allows users to configure their project.
     *
     * @param actionEvent The {@code ActionEvent} of the action
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // The new dialog is used as soon as any param set of the target has an icon; otherwise the
        // classic dialog is used.
        Project project = ProjectGUI.getInstance().getCurrentProject();
        boolean showNewDialog = false;
        List<ParamSet> paramSets =
            project.getConfiguration().getTarget().getParamSets();
        for (ParamSet set : paramSets) {
            // new paramsets are the only ones which will have icon values.
            if (set.getIcon() != null) {
                showNewDialog = true;
                break;
            }
        }

        if (showNewDialog) {
            NewSettingsDialog.invoke();
        } else {
            ProjectSettingsDialog.invoke(project);
        }
    }
}
