package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * Common icons that belong to no other set.
 */
public enum MiscellaneousIcon implements IconContainer
{
    SHOW_ACTIONS("show_actions.png");

    private final String fName;

    MiscellaneousIcon(String name)
    {
        fName = name;
    }

    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.getIcon(fName);
    }
}
