package com.mathworks.toolbox.matlab.guide.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/** The menu editor's icons: 16 by 16 pixels, drawn as a framed square with the name's first letter. */
public enum MenuEditorIcon
{
    NEW_MENU,
    SUBMENU,
    NEW_MENUITEM,
    NEW_CONTEXTMENU;

    private ImageIcon fIcon;

    public synchronized ImageIcon getIcon()
    {
        if (fIcon == null)
        {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.darkGray);
            g.drawRect(1, 1, 13, 13);
            g.drawString(name().substring(name().indexOf('_') + 1, name().indexOf('_') + 2), 4, 12);
            g.dispose();
            fIcon = new ImageIcon(image);
        }
        return fIcon;
    }
}
