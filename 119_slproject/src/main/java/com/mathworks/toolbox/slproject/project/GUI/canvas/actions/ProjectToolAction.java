/*
 * Turns a ProjectTool into an action whose label and icon come from the tool's customization, with
 * the description as tooltip, and forwards each invocation to the tool's own action.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class ProjectToolAction extends MJAbstractAction
{
    private final MJAbstractAction fAction;

    public ProjectToolAction(ProjectTool tool)
    {
        super(tool.getCustomization().getName(), tool.getCustomization().getIcon());

        // Read once here; later invocations use this instance even if getAction would return
        // another.
        fAction = tool.getCustomization().getAction();
        setTip(tool.getCustomization().getDescription());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        fAction.actionPerformed(e);
    }
}
