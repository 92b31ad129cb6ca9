package com.mathworks.toolbox.bioinfo.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The toolbox's small icons, drawn as arrows: EXPAND points up, COLLAPSE points down.
 */
public enum BioinfoIcon {
    EXPAND(new int[]{2, 6, 10}, new int[]{8, 3, 8}),
    COLLAPSE(new int[]{2, 6, 10}, new int[]{4, 9, 4});

    private final int[] fXs;
    private final int[] fYs;
    private ImageIcon fIcon;

    BioinfoIcon(int[] xs, int[] ys) {
        fXs = xs;
        fYs = ys;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.DARK_GRAY);
            g.fillPolygon(fXs, fYs, fXs.length);
            g.dispose();
            fIcon = new ImageIcon(image);
        }
        return fIcon;
    }
}
