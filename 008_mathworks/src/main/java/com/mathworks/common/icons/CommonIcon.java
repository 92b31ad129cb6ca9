package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * The icons of the common actions (file, edit, navigation, messages), from the Swing kit's
 * resources. An icon with no file there is null.
 */
public enum CommonIcon implements IconContainer
{
    BACKWARD("pointwest.gif"),
    CHECK(null),
    COPY("copy.gif"),
    CUT("cut.gif"),
    DELETE(null),
    DOWN("move_down.gif"),
    ERROR("erroricon.gif"),
    FORWARD("pointeast.gif"),
    HELP("help.gif"),
    INFO("icon_info_16.gif"),
    NEW("new.gif"),
    OPEN("open.gif"),
    PASTE("paste.gif"),
    PRINT("print.gif"),
    REDO("redo.gif"),
    REFRESH("refresh.png"),
    SAVE("save.gif"),
    SAVE_AS("save.gif"),
    UNDO("undo.gif");

    private static final String PACKAGE = "/com/mathworks/mwswing/resources";

    private final String fName;

    CommonIcon(String name)
    {
        fName = name;
    }

    public ImageIcon getIcon()
    {
        return fName == null ? null : IconEnumerationUtils.findIcon(PACKAGE, fName);
    }
}
