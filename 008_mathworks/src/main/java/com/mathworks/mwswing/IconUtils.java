package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconUtils {

    /**
     * Selection background at alpha 128 of 255, about half opacity; read once when the class
     * loads.
     */
    private final static Color SELECTION_ALPHA_COLOR;

    static {
        Color selectionColor = ColorUtils.getSelectionBackgroundColor();
        SELECTION_ALPHA_COLOR = new Color(selectionColor.getRed(),
                                          selectionColor.getGreen(),
                                          selectionColor.getBlue(),
                                          128);
    }

    public static Icon createSelectedIcon(Icon icon) {
        // Only ImageIcon exposes an image to tint. Other icons, and all icons on Macintosh, are
        // returned unchanged.
        if (!(icon instanceof ImageIcon)) {
            return icon;
        }
        if (PlatformInfo.isMacintosh()) {
            return icon;
        }

        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        BufferedImage bufImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) bufImage.getGraphics();

        g2d.drawImage(((ImageIcon) icon).getImage(), 0, 0, null);
        // SrcAtop tints only where the image already has pixels, so transparent areas stay
        // transparent.
        g2d.setComposite(AlphaComposite.SrcAtop);
        g2d.setColor(SELECTION_ALPHA_COLOR);
        g2d.fillRect(0, 0, width, height);

        g2d.dispose();

        return new ImageIcon(bufImage);
    }

    public static Icon createGhostedIcon(final Icon orig) {
        return createGhostedIcon(orig, 45.0f);
    }

    /**
     * Creates a ghosted icon, similar to how disabled icons would look.  This does
     * not use disabledIcon because there may be times where you want to ghost
     * an icon and not necessarily disable it.
     *
     * @param icon  source icon to ghost
     * @param intensity percentage to fade the icon by
     *
     * @return ghosted icon based on source icon
     */
    public static Icon createGhostedIcon(final Icon icon,
                                         final float intensity) {
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();

        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = (Graphics2D) newImage.getGraphics();

        // Paint it with intensity to create the ghosted look of the icon
        float targetIntensity = 1.0f - intensity / 100.0f;
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, targetIntensity));

        // Painting with a null component relies on the icon not needing one.
        icon.paintIcon(null, g2d, 0, 0);

        g2d.dispose();

        return new ImageIcon(newImage);
    }

    public static Icon createBadgedIcon(ImageIcon baseIcon,
                                        ImageIcon badgeIcon,
                                        int overlayX,
                                        int overlayY,
                                        int overlayWidth,
                                        int overlayHeight) {

        if (baseIcon == null) {
            throw new IllegalArgumentException("'baseIcon' cannot be null");
        }

        if (badgeIcon == null) {
            throw new IllegalArgumentException("'badgeIcon' cannot be null");
        }

        // The result always has the base icon's size; any part of the badge outside it is clipped.
        BufferedImage bufImage = new BufferedImage(baseIcon.getIconWidth(),
                                                   baseIcon.getIconHeight(),
                                                   BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) bufImage.getGraphics();

        g2d.drawImage(baseIcon.getImage(), 0, 0, null);
        // The badge is stretched to the overlay size, not drawn at its natural size.
        g2d.drawImage(badgeIcon.getImage(), overlayX, overlayY, overlayWidth, overlayHeight, null);

        g2d.dispose();

        return new ImageIcon(bufImage);
    }

    /**
     * Draws the badge at its own size.
     */
    public static Icon createBadgedIcon(ImageIcon baseIcon, ImageIcon badgeIcon, int overlayX, int overlayY) {
        return createBadgedIcon(baseIcon, badgeIcon, overlayX, overlayY, badgeIcon.getIconWidth(), badgeIcon.getIconHeight());
    }


    /**
     * Replaces every color of the icon with the color provided, keeping the
     * alpha of each pixel.
     *
     * @param icon to change color
     * @param newColor new color for the icon
     *
     * @return ImageIcon with the original alpha and the new color
     */
    public static ImageIcon changeIconColor(ImageIcon icon, Color newColor) {
        ImageIcon newIcon = new ImageIcon();

        int width = icon.getIconWidth();
        int height = icon.getIconHeight();

        BufferedImage bufImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) bufImage.getGraphics();

        g2d.drawImage(icon.getImage(), 0, 0, null);
        // SrcIn keeps each pixel's original alpha (times newColor's alpha) and replaces its color
        // with newColor.
        g2d.setComposite(AlphaComposite.SrcIn);
        g2d.setColor(newColor);
        g2d.fillRect(0, 0, width, height);

        g2d.dispose();

        newIcon.setImage(bufImage);

        return newIcon;
    }

    /**
     * Moves the provided icon by the given amounts. The returned icon has the same
     * size as the original; whatever is moved beyond its bounds is clipped.
     * 
     * @param icon the icon to move
     * @param dx the amount by which to move the icon horizontally
     * @param dy the amount by which to move the icon vertically
     * @return a non-null icon based on the given icon but which has been moved by the specified
     *         number of pixels in each direction.
     */
    public static Icon move(final Icon icon, final int dx, final int dy) {
        BufferedImage bufImage = new BufferedImage(icon.getIconWidth(),
                                                   icon.getIconHeight(),
                                                   BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufImage.getGraphics();
        // Painting at (dx, dy) in a buffer of the original size does the shift; negative values
        // move up or left.
        icon.paintIcon(null, g, dx, dy);
        g.dispose();
        return new ImageIcon(bufImage);
    }

    private IconUtils() {
    }
}
