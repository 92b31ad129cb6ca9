/*
 * Provides a button that sends the files in the project's current changeset to the dependency
 * impact view. It does this by transferring them through the file transfer registry under
 * ViewPanel.IMPACT_KEY.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.ViewPanel;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

public class DependencyAnalysisButton extends AbstractProjectButton {

    private final ProjectManagementSet fControlSet;

    public DependencyAnalysisButton(final ProjectManagementSet controlSet) {
        super("explorer.changeset.dependencyAnalysis");
        this.fControlSet = controlSet;
        this.fButton.setIcon(ViewPanel.IMPACT_KEY.getIcon());
        // Sets a fixed component name, separate from the label key, that lookups by name can use.
        this.fButton.setName("modifiedFiles.dependencyAnalysisButton");
        initializeToolTip();
    }

    protected void clickAction() {
        // The changeset is read from the status cache at click time, so each click sends the files
        // that are changed at that moment.
        final Collection files
            = fControlSet.getProjectCMStatusCache().getChangeset();
        fControlSet.getFileTransferRegistry().transfer(ViewPanel.IMPACT_KEY, files);
    }

    public String getToolTip() {
        return SlProjectResources.getString("explorer.changeset.dependencyAnalysis.tooltip");
    }
}
