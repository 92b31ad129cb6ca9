package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Placement of windows on the screen.
 */
public class WindowUtils {
    /** How much of a window's top edge, in pixels, must stay on the screen to grab its title. */
    private static final int TITLE_HEIGHT = 20;
    private static final int TITLE_WIDTH = 60;

    private WindowUtils() {
    }

    /** Whether the rectangle, in screen coordinates, lies inside one screen. */
    public static boolean isEntirelyOnSingleScreen(Rectangle r) {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return false;
        }
        for (java.awt.GraphicsDevice gd : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            if (gd.getDefaultConfiguration().getBounds().contains(r)) {
                return true;
            }
        }
        return false;
    }

    /** Moves the window inside the screen it is on. */
    public static void ensureOnSingleScreen(java.awt.Window window) {
        Rectangle bounds = window.getGraphicsConfiguration().getBounds();
        window.setLocation(ensureOnScreen(bounds, window.getLocation(), window.getSize(), 0));
    }

    /**
     * Moves a window of the given size, if needed, so that it lies entirely within bounds, at
     * least border pixels from each edge where it fits.
     */
    public static Point ensureOnScreen(Rectangle bounds, Point location, Dimension size, int border) {
        int x = Math.min(location.x, bounds.x + bounds.width - size.width - border);
        int y = Math.min(location.y, bounds.y + bounds.height - size.height - border);
        x = Math.max(x, bounds.x + border);
        y = Math.max(y, bounds.y + border);
        return new Point(x, y);
    }

    /**
     * Moves a window, if needed, so that enough of its title bar lies within bounds (less the
     * insets, if any) for the user to grab it.
     */
    public static Point ensureTitleInBounds(Rectangle bounds, Point location, Dimension size, Insets insets) {
        Rectangle area = new Rectangle(bounds);
        if (insets != null) {
            area.x += insets.left;
            area.y += insets.top;
            area.width -= insets.left + insets.right;
            area.height -= insets.top + insets.bottom;
        }
        int x = Math.max(location.x, area.x - size.width + TITLE_WIDTH);
        x = Math.min(x, area.x + area.width - TITLE_WIDTH);
        int y = Math.max(location.y, area.y);
        y = Math.min(y, area.y + area.height - TITLE_HEIGHT);
        return new Point(x, y);
    }
}
