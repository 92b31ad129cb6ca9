/*
 * Describes a tool through a Customization that supplies its display name, description, icon and
 * the action that runs it.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;

import javax.swing.Icon;

public interface ProjectTool
{
    Customization getCustomization();

    public interface Customization
    {
        String getName();

        String getDescription();

        Icon getIcon();

        MJAbstractAction getAction();
    }
}
