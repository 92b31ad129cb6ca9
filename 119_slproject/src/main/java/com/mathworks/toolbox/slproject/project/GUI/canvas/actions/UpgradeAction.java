package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.extensions.upgrade.UpgradeLauncher;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

/**
 * An action to launch the Upgrade tool.
 */
public class UpgradeAction extends MJAbstractAction
{
    private final ProjectUI fProjectUI;

    /**
     * Creates an instance of the upgrade action.
     *
     * @param projectUI the project UI for which the upgrade is to be done.
     */
    public UpgradeAction(final ProjectUI projectUI)
    {
        // The label, tooltip and icon use the upgrade string set. The gallery category is shared
        // with the reporting tool.
        super(SlProjectResources.getUpgradeString("project.upgrade.title"), SlProjectIcons.getIcon("icon.upgrade"));

        fProjectUI = projectUI;
        setTip(SlProjectResources.getUpgradeString("project.upgrade.Description"));
        putValue("Category", SlProjectResources.getString("Tool.gallery_category_projectChecks.Label"));
        putValue("Priority", 3.0);
    }

    @Override
    public void actionPerformed(final ActionEvent ignore)
    {
        // Each invocation hands the current project's control set to the upgrade launcher.
        UpgradeLauncher.openUpgrade(fProjectUI.getProjectControlSet());
    }
}
