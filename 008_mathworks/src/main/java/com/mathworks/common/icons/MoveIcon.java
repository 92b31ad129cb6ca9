package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * The icons of moving an item (in a tool bar's layout, or a docked window with the keys), from the
 * Swing kit's images.
 */
public enum MoveIcon implements IconContainer
{
    MOVE("/com/mathworks/mwswing/resources", "win32_MoveDrop32x32.gif"),
    MOVE_BEGIN("/com/mathworks/mwswing/desk/resources", "movetobegin.gif"),
    MOVE_LEFT("/com/mathworks/mwswing/desk/resources", "moveleft.gif"),
    MOVE_RIGHT("/com/mathworks/mwswing/desk/resources", "moveright.gif"),
    MOVE_END("/com/mathworks/mwswing/desk/resources", "movetoend.gif");

    private final String fPackage;
    private final String fName;

    MoveIcon(String iconPackage, String name)
    {
        fPackage = iconPackage;
        fName = name;
    }

    public ImageIcon getIcon()
    {
        return IconEnumerationUtils.findIcon(fPackage, fName);
    }
}
