package com.mathworks.desktop.overlay;

import com.mathworks.util.Predicate;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import javax.swing.SwingUtilities;

/*
 * Stand-in for the host desktop framework's overlay library (com.mathworks.desktop.overlay), not
 * served by any registry: popups shown in the layered pane of a window, placed by constraints and
 * dismissed by a click elsewhere.
 */
public class OverlayConstraints {
    private final Component fInvoker;
    private final AnchorPosition fAnchor;
    private final int fX;
    private final int fY;
    private final int fWidth;
    private final int fHeight;
    private Rectangle fBounds;
    private boolean fAllowMultiSelect;
    private Predicate<AWTEvent> fShouldConsumeDismissEvent;

    private OverlayConstraints(Component invoker, AnchorPosition anchor, int x, int y, int width, int height) {
        fInvoker = invoker;
        fAnchor = anchor;
        fX = x;
        fY = y;
        fWidth = width;
        fHeight = height;
    }

    /** A popup below the invoker, at the preferred size of the popup component. */
    public static OverlayConstraints popup(Component invoker, Component popup) {
        java.awt.Dimension size = popup.getPreferredSize();
        return new OverlayConstraints(invoker, AnchorPosition.SOUTHWEST, 0, 0, size.width, size.height);
    }

    /**
     * A popup at the anchor corner of the invoker, moved by (x, y); a width or height of -1 takes the
     * invoker's.
     */
    public static OverlayConstraints popup(Component invoker, AnchorPosition anchor, int x, int y, int width, int height) {
        return new OverlayConstraints(invoker, anchor, x, y, width, height);
    }

    /** Bounds relative to the root window, in place of the anchored ones. */
    public void setBounds(Rectangle bounds) {
        fBounds = new Rectangle(bounds);
    }

    public void setAllowMultiSelect(boolean allow) {
        fAllowMultiSelect = allow;
    }

    public boolean isAllowMultiSelect() {
        return fAllowMultiSelect;
    }

    public void setShouldConsumeDismissEvent(Predicate predicate) {
        fShouldConsumeDismissEvent = predicate;
    }

    public Predicate<AWTEvent> getShouldConsumeDismissEvent() {
        return fShouldConsumeDismissEvent;
    }

    public Component getInvoker() {
        return fInvoker;
    }

    /** The overlay's bounds in the root window. */
    public Rectangle getBounds(Window window) {
        if (fBounds != null) {
            return new Rectangle(fBounds);
        }
        int width = fWidth < 0 ? fInvoker.getWidth() : fWidth;
        int height = fHeight < 0 ? fInvoker.getHeight() : fHeight;
        Point corner = new Point(
                fAnchor == AnchorPosition.NORTHEAST || fAnchor == AnchorPosition.SOUTHEAST ? fInvoker.getWidth() : 0,
                fAnchor == AnchorPosition.SOUTHWEST || fAnchor == AnchorPosition.SOUTHEAST ? fInvoker.getHeight() : 0);
        Point p = SwingUtilities.convertPoint(fInvoker, corner, window);
        return new Rectangle(p.x + fX, p.y + fY, width, height);
    }
}
