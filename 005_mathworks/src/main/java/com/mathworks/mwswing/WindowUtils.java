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

    /** The bounds of all screens together. */
    public static Rectangle getVirtualScreenBounds() {
        return MJUtilities.getVirtualScreenBounds();
    }

    /** Moves the window, if needed, so that it lies within the screens. */
    public static void ensureOnScreen(java.awt.Window window) {
        window.setLocation(ensureOnScreen(getVirtualScreenBounds(), window.getLocation(), window.getSize(), 0));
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

    /** Moves the window, if needed, so that its title bar can be grabbed on the screen it is on. */
    public static void ensureTitleOnScreen(java.awt.Window window) {
        java.awt.GraphicsConfiguration gc = window.getGraphicsConfiguration();
        window.setLocation(ensureTitleInBounds(gc.getBounds(), window.getLocation(), window.getSize(),
                java.awt.Toolkit.getDefaultToolkit().getScreenInsets(gc)));
    }

    /** The bounds of the default screen. */
    public static Rectangle getScreenBounds() {
        return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds();
    }

    /** The bounds of the screen that holds the point, else of the screen nearest to it. */
    public static Rectangle getScreenBoundsWithOrNearestToPoint(Point point) {
        Rectangle nearest = null;
        double best = Double.MAX_VALUE;
        for (java.awt.GraphicsDevice device : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            Rectangle bounds = device.getDefaultConfiguration().getBounds();
            if (bounds.contains(point)) {
                return bounds;
            }
            double dx = Math.max(0, Math.max(bounds.x - point.x, point.x - (bounds.x + bounds.width)));
            double dy = Math.max(0, Math.max(bounds.y - point.y, point.y - (bounds.y + bounds.height)));
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = bounds;
            }
        }
        return nearest != null ? nearest : new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
    }

    /** The outermost window that holds the component. */
    /** The frame that holds the component (through its owning windows), or null. */
    public static java.awt.Frame getFrameForComponent(java.awt.Component component) {
        java.awt.Component c = component;
        while (c != null && !(c instanceof java.awt.Frame)) {
            c = (c instanceof java.awt.Window) ? ((java.awt.Window) c).getOwner() : c.getParent();
        }
        return (java.awt.Frame) c;
    }

    public static java.awt.Window getTopmostWindow(java.awt.Component component) {
        java.awt.Window window = component instanceof java.awt.Window ? (java.awt.Window) component
                : javax.swing.SwingUtilities.getWindowAncestor(component);
        while (window != null && window.getOwner() != null) {
            window = window.getOwner();
        }
        return window;
    }

    /** The bounds of the screen less its insets (task bars, menu bars). */
    public static Rectangle getInsetScreenBounds(java.awt.GraphicsConfiguration gc) {
        if (gc == null) {
            gc = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        }
        Rectangle bounds = gc.getBounds();
        Insets insets = java.awt.Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }

    /** Sizes the window in dialog units of its font (a quarter of a character wide, an eighth high). */
    public static void setSizeInDlus(java.awt.Window window, int width, int height) {
        window.setSize(com.jgoodies.forms.layout.Sizes.dialogUnitXAsPixel(width, window),
                com.jgoodies.forms.layout.Sizes.dialogUnitYAsPixel(height, window));
    }

    public static void centerWindowOnScreen(java.awt.Window window) {
        window.setLocationRelativeTo(null);
    }

    /** Centres the child over the parent; with no parent the child stays where it is. */
    public static void setChildLocationWithinParent(java.awt.Window parent, java.awt.Window child) {
        if (parent != null) {
            child.setLocationRelativeTo(parent);
        }
    }

    /** A dialog owned by the window that holds the component (no owner when it is in none). */
    public static MJDialog createDialogToParent(java.awt.Component parent, String title, boolean modal) {
        java.awt.Window owner = parent == null || parent instanceof java.awt.Window ? (java.awt.Window) parent
                : javax.swing.SwingUtilities.getWindowAncestor(parent);
        return new MJDialog(owner, title, modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL
                : java.awt.Dialog.ModalityType.MODELESS);
    }

    /** Places the child just below the parent's title bar, centred across it; with no parent shown, mid-screen. */
    public static void positionUnderneathParentTitle(java.awt.Window parent, java.awt.Window child) {
        if (parent == null || !parent.isShowing()) {
            centerWindowOnScreen(child);
            return;
        }
        Rectangle bounds = parent.getBounds();
        child.setLocation(bounds.x + (bounds.width - child.getWidth()) / 2, bounds.y + parent.getInsets().top);
        ensureOnScreen(child);
    }

    // A dialog shown over the middle of its owner, or of the screen when it has none
    public static void centerWindowOnParent(java.awt.Window window) {
        window.setLocationRelativeTo(window.getOwner());
    }
}
