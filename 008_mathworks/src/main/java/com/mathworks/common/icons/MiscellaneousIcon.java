package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * Common icons that belong to no other set.
 */
public enum MiscellaneousIcon implements IconContainer
{
    SHOW_ACTIONS("show_actions.png"),
    REMOVE_ENTRY("remove_entry.png"),
    SCROLLBAR_UP_ARROW("scrollbar_up_arrow.png"),
    SCROLLBAR_DOWN_ARROW("scrollbar_down_arrow.png"),
    CANCEL_15x15("cancel_15x15.png"),
    CANCEL_HOVER_15x15("cancel_hover_15x15.png"),
    CANCEL_DISABLED_15x15("cancel_disabled_15x15.png"),
    MAGNIFYING_GLASS_BLUE("magnifying_glass_blue.png"),
    MAGNIFYING_GLASS_BLUE_DISABLED("magnifying_glass_blue_disabled.png"),
    DROP_DOWN_ARROW_9x6("drop_down_arrow_9x6.png"),
    DROP_DOWN_ARROW_HOVER_9x6("drop_down_arrow_hover_9x6.png"),
    DROP_DOWN_ARROW_DISABLED_9x6("drop_down_arrow_disabled_9x6.png"),
    EXPAND_CHEVRON("expand_chevron.png"),
    COLLAPSE_CHEVRON("collapse_chevron.png"),
    ADD("add.png"),
    SUBTRACT("subtract.png"),
    MULTIPLY("multiply.png"),
    DIVIDE("divide.png"),
    // The docking desktop's icons, from the Swing kit's images.
    CLOSE_TAB("/com/mathworks/mwswing/desk/resources", "smallclose.gif"),
    CLOSE_TAB_HOVER("/com/mathworks/mwswing/desk/resources", "closebox.gif"),
    CLOSE_TAB_PRESSED("/com/mathworks/mwswing/desk/resources", "smallwhiteclose.gif"),
    ADD_ENTRY("/com/mathworks/mwswing/resources", "add_divider.gif"),
    DROP_DOWN_ARROW_5x3("/com/mathworks/mwswing/resources", "pointsouth.gif"),
    DROP_DOWN_ARROW_HIGH_CONTRAST_5x3("/com/mathworks/mwswing/resources", "pointsouth.gif"),
    DROP_DOWN_ARROW_DISABLED_5x3("/com/mathworks/mwswing/resources", "pointsouth.gif"),
    OPEN_ARROW("/com/mathworks/mwswing/resources", "pointsouth.gif"),
    CLOSE_ARROW("/com/mathworks/mwswing/resources", "pointeast.gif");

    private final String fPackage;
    private final String fName;

    MiscellaneousIcon(String name)
    {
        this(null, name);
    }

    MiscellaneousIcon(String iconPackage, String name)
    {
        fPackage = iconPackage;
        fName = name;
    }

    public ImageIcon getIcon()
    {
        return fPackage == null ? IconEnumerationUtils.getIcon(fName)
                                : IconEnumerationUtils.findIcon(fPackage, fName);
    }
}
