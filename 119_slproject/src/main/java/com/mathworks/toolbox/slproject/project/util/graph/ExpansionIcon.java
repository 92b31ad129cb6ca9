package com.mathworks.toolbox.slproject.project.util.graph;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility class that provides up and down icons for rollover states.
 */
public class ExpansionIcon
{
    public static final Icon ICON_UP = MiscellaneousIcon.EXPAND_CHEVRON.getIcon();
    public static final Icon ICON_DOWN = MiscellaneousIcon.COLLAPSE_CHEVRON.getIcon();
    public static final Icon ICON_ROLLOVER_UP;
    public static final Icon ICON_ROLLOVER_DOWN;

    /**
     * This block must stay below the ICON_UP and ICON_DOWN fields, because static initializers run
     * in textual order; above them it would pass null to createRolloverIcon.
     */
    static
    {
        ICON_ROLLOVER_UP   = createRolloverIcon(ICON_UP);
        ICON_ROLLOVER_DOWN = createRolloverIcon(ICON_DOWN);
    }


    private ExpansionIcon()
    {
    }

    /**
     * Under the modern Windows appearance the rollover icon is the base icon itself, so hovering
     * shows no visual change.
     */
    private static Icon createRolloverIcon(final Icon baseIcon)
    {
        if (PlatformInfo.isWindowsModernAppearance()) {
            return baseIcon;
        } else {
            return addBorderToIcon(baseIcon);
        }
    }

    /**
     * Add a border to the icon, used for the rollover state when the
     * modern Windows appearance is not in use.
     * 
     * @param baseIcon The icon to be bordered.
     * @return A new icon with a black border drawn on.
     */
    private static Icon addBorderToIcon(final Icon baseIcon)
    {
        BufferedImage image = new BufferedImage(baseIcon.getIconWidth(),
                                                baseIcon.getIconHeight(),
                                                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        baseIcon.paintIcon(null, g, 0, 0);
        g.setPaint(Color.BLACK);
        g.setStroke(new BasicStroke(1));
        // The one-pixel inset keeps the stroke inside the image; a 16x16 icon gets a 14x14
        // rectangle at (1,1), covering pixels 1 to 15.
        g.drawRoundRect(1, 1, baseIcon.getIconWidth() - 2, baseIcon.getIconHeight() - 2, 5, 5);
        g.dispose();
        return new ImageIcon(image);
    }
}
