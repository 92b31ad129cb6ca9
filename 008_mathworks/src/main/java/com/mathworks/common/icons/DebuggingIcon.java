package com.mathworks.common.icons;

import javax.swing.ImageIcon;

//@eclint:indenting off
public enum DebuggingIcon
{
    PLAY("play.png");
//@eclint:indenting on

    private final String fName;

    DebuggingIcon(String name)
    {
        fName = name;
    }

    /** The image of this name among the common icons, or null where none ships. */
    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.findCommonIcon(fName);
    }
}
