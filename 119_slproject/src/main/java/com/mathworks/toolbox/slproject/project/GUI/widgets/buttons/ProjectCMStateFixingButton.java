/*
 * Provides a button that opens the project integrity check for the given project UI. It uses the
 * check icon and a label and tooltip taken from resources.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.toolbox.slproject.project.GUI.integrity.ProjectCheckUI;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.SwingUtilities;

public class ProjectCMStateFixingButton extends AbstractProjectButton {
    private final ProjectUI fProjectUI;

    public ProjectCMStateFixingButton(final ProjectUI projectUI) {
        super("ui.button.cm.fix.label");
        fProjectUI = projectUI;
        fButton.setIcon(SlProjectIcons.getIcon("icon.check"));
        initializeToolTip();
    }

    public String getToolTip() {
        return SlProjectResources.getString("ui.button.cm.fix.tooltip");
    }

    protected void clickAction() {
        // The check UI is built and run in a later Swing event rather than during the click
        // handling itself. A new ProjectCheckUI is created on every click.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final ProjectCheckUI projectCheckUI = new ProjectCheckUI(fProjectUI);
                    projectCheckUI.run();
                }
            });
    }
}
