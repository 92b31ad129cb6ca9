package com.mathworks.common.icons;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum ApplicationIcon
{
    MATLAB("application_16.png"),
    MATLAB_32x32("application_32.png"),
    MATLAB_14x14("application_14.png");
//@eclint:indenting on

    private final String fName;

    ApplicationIcon(String name)
    {
        fName = name;
    }

    /** The image of this name among the common icons, or null where none ships. */
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.findCommonIcon(fName);
    }
}
