package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * Icons of tools whose final artwork is not settled (the desktop's View button), from the Swing
 * kit's images.
 */
public enum ProvisionalIcon implements IconContainer
{
    VIEW("/com/mathworks/mwswing/desk/resources", "tile.gif");

    private final String fPackage;
    private final String fName;

    ProvisionalIcon(String iconPackage, String name)
    {
        fPackage = iconPackage;
        fName = name;
    }

    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.findIcon(fPackage, fName);
    }
}
