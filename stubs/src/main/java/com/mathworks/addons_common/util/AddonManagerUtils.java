/*
 * Stand-in for the host's add-on manager helpers (com.mathworks.addons_common.util.AddonManagerUtils,
 * in no part): the blank image, an icon's image with a fallback, and the scaling of an add-on's
 * image to the manager's thumbnail size. Called members only.
 */
package com.mathworks.addons_common.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public final class AddonManagerUtils {
    private static final int THUMB_WIDTH = 80;
    private static final int THUMB_HEIGHT = 60;

    public static final BufferedImage BLANK_IMAGE =
            new BufferedImage(THUMB_WIDTH, THUMB_HEIGHT, BufferedImage.TYPE_INT_ARGB);

    private AddonManagerUtils() {
    }

    /** The icon's image, or the fallback when the icon has none. */
    public static BufferedImage convertToImageWithFallback(ImageIcon icon, BufferedImage fallback) {
        if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return fallback;
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    /** The image scaled to the thumbnail size. */
    public static BufferedImage scaleImage(BufferedImage image) {
        BufferedImage scaled = new BufferedImage(THUMB_WIDTH, THUMB_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, THUMB_WIDTH, THUMB_HEIGHT, null);
        g.dispose();
        return scaled;
    }
}
