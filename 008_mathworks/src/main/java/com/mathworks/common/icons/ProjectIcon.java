package com.mathworks.common.icons;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum ProjectIcon
{
    WORKFLOW_STEP("workflow_step.png");
//@eclint:indenting on

    private final String fName;

    ProjectIcon(String name)
    {
        fName = name;
    }

    /** The image of this name among the common icons, or null where none ships. */
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.findCommonIcon(fName);
    }
}
