/*
 * Builds one image by placing the added icons left to right in the order they were added. The
 * width is the sum of their widths and the height is the tallest icon's height, with shorter icons
 * aligned to the bottom.
 */
package com.mathworks.toolbox.shared.computils.icon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class for concatenating icons together horizontally
 */
public class IconConcatonator {
    private final List<Icon> fIcons = new ArrayList<Icon>();

    /**
     * Returns this so that calls can be chained.
     */
    public IconConcatonator addIcon(final Icon icon) {
        fIcons.add(icon);
        return this;
    }

    private int getHeight() {
        int ret = 0;
        for (final Icon icon : fIcons) {
            ret = Math.max(ret, icon.getIconHeight());
        }
        return ret;
    }

    private int getWidth() {
        int startX = 0;
        for (final Icon icon : fIcons) {
            startX += icon.getIconWidth();
        }
        return startX;
    }

    /**
     * @return image icon formed by horizontally concatenating all the icons
     */
    public Icon generate() {
        final int width = getWidth();
        final int height = getHeight();
        // At least one icon of non-zero size must have been added, since BufferedImage needs a
        // positive width and height.
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = (Graphics2D) image.getGraphics();
        int x = 0;
        for (final Icon icon : fIcons) {
            // Bottom-aligns each icon: with a height of 16, a 10-high icon is drawn at y=6. No
            // component is passed.
            icon.paintIcon(null, g, x, height - icon.getIconHeight());
            x += icon.getIconWidth();
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
