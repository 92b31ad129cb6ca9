/*
 * A read-only form of ProjectInfoPanel: it disables user edits, makes the directory view
 * transparent, and makes the description scroll pane and the outer panel opaque.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

public class ImmutableProjectInfoPanel extends ProjectInfoPanel
{
    public ImmutableProjectInfoPanel(ProjectControlSet control)
    {
        super(control, false);

        fDirectoryView.setOpaque(false);
        fDesciptionPanel.getComponent().setOpaque(true);
        getComponent().setOpaque(true);
    }
}
