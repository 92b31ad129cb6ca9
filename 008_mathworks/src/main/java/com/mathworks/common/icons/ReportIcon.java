package com.mathworks.common.icons;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum ReportIcon
{
    CONTENTS("contents.png");
//@eclint:indenting on

    private final String fName;

    ReportIcon(String name)
    {
        fName = name;
    }

    /** The image of this name among the common icons, or null where none ships. */
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.findCommonIcon(fName);
    }
}
