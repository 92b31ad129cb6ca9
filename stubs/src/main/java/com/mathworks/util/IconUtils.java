package com.mathworks.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/*
 * Stand-in for the host library class com.mathworks.util.IconUtils (not in any part).
 * Called members only. SVG needs the host's renderer, which is not rebuilt: that call fails.
 */
public final class IconUtils {
    private IconUtils() {
    }

    public static ImageIcon createScaledIcon(Icon icon, int width, int height) {
        BufferedImage source = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = source.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        BufferedImage scaled = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return new ImageIcon(scaled);
    }

    public static ImageIcon createImageIconFromSVG(InputStream in, int width, int height) throws IOException {
        throw new IOException("SVG icons need the host's renderer");
    }

    /** The icon scaled as ResolutionUtils scales sizes. */
    public static Icon scaleForDPI(Icon icon) {
        return createScaledIcon(icon, ResolutionUtils.scaleSize(icon.getIconWidth()),
                ResolutionUtils.scaleSize(icon.getIconHeight()));
    }
}
