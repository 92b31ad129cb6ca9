package com.mathworks.toolbox.matlab.guide.icons;

import javax.swing.ImageIcon;

/** The menu editor's icons of a top menu, a submenu, a menu item and a context menu. */
public enum MenuEditorIcon
{
    NEW_MENU("menu.gif"),
    SUBMENU("menu.gif"),
    NEW_MENUITEM("menuitem.gif"),
    NEW_CONTEXTMENU("contextmenu.gif");

    private static final String RES_DIR = "/com/mathworks/toolbox/matlab/guide/menueditor/resources/";

    private final String fFile;
    private ImageIcon fIcon;

    MenuEditorIcon(String file)
    {
        fFile = file;
    }

    public synchronized ImageIcon getIcon()
    {
        if (fIcon == null)
            fIcon = new ImageIcon(MenuEditorIcon.class.getResource(RES_DIR + fFile));
        return fIcon;
    }
}
