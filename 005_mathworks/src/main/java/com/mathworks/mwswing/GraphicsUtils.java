package com.mathworks.mwswing;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Contains a number of functions associated with <code>Graphics2D</code>
 * <p>The <code>antialiased</code> property controls text antialiasing.
 *
 */
public class GraphicsUtils 
{
    /**
     * Set the text antialiasing property of the specified graphics object. 
     * @param g2d the graphics object for which to turn antialiasing on or off
     * @param antialiased <code>true</code> to turn on antialiasing
     */
    public static void setTextAntialiased(Graphics2D g2d, boolean antialiased)
    {
        // isTextAntialiased has no such check and fails with NullPointerException on null.
        if (g2d == null) throw new IllegalArgumentException("g2d cannot be null"); //$NON-NLS-1$
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
            antialiased ?
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON :
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF); 
    }

    /**
     * Returns a boolean indicating whether or not text anti-aliasing is turned on 
     * for the provided graphics object.
     * @param g2d The graphics object whose anti-aliasing is in question
     */
    public static boolean isTextAntialiased(Graphics2D g2d)
    {
        // An unset or default hint counts as not antialiased.
        return (g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING) 
            == RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** The rendering hints that turn antialiasing on, for shapes and for text. */
    public static java.awt.RenderingHints getAntialiasingRenderingHints()
    {
        java.awt.RenderingHints hints = new java.awt.RenderingHints(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return hints;
    }

    /** Whether windows of this screen can be drawn partly see-through as a whole. */
    public static boolean isTranslucencySupported()
    {
        return isSupported(java.awt.GraphicsDevice.WindowTranslucency.TRANSLUCENT);
    }

    /** Whether windows of this screen can have a shape (pixels that are fully transparent). */
    public static boolean isTransparencySupported()
    {
        return isSupported(java.awt.GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT);
    }

    private static boolean isSupported(java.awt.GraphicsDevice.WindowTranslucency kind)
    {
        if (java.awt.GraphicsEnvironment.isHeadless())
            return false;
        return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().isWindowTranslucencySupported(kind);
    }
}
