package com.mathworks.mwswing.datatransfer;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Scrolls a component while something is dragged over the edge of its visible part (the work of
 * java.awt.dnd.Autoscroll for the component). Subclasses give the step sizes.
 */
public abstract class AutoScroller {
    /** Width of the band along the visible edges in which a drag scrolls. */
    private static final int MARGIN = 12;

    private final JComponent fComponent;

    public AutoScroller(JComponent component) {
        fComponent = component;
    }

    /** @return the vertical step, in pixels */
    public abstract int getAutoscrollRowHeight();

    /** @return the horizontal step, in pixels */
    public abstract int getAutoscrollColumnWidth();

    public void autoscroll(Point cursorLoc) {
        Rectangle visible = fComponent.getVisibleRect();
        int dx = 0;
        int dy = 0;
        if (cursorLoc.y < visible.y + MARGIN) {
            dy = -Math.max(1, getAutoscrollRowHeight());
        } else if (cursorLoc.y > visible.y + visible.height - MARGIN) {
            dy = Math.max(1, getAutoscrollRowHeight());
        }
        if (cursorLoc.x < visible.x + MARGIN) {
            dx = -Math.max(1, getAutoscrollColumnWidth());
        } else if (cursorLoc.x > visible.x + visible.width - MARGIN) {
            dx = Math.max(1, getAutoscrollColumnWidth());
        }
        if (dx != 0 || dy != 0) {
            visible.translate(dx, dy);
            fComponent.scrollRectToVisible(visible);
        }
    }

    public Insets getAutoscrollInsets() {
        Rectangle visible = fComponent.getVisibleRect();
        Rectangle bounds = fComponent.getBounds();
        return new Insets(visible.y + MARGIN,
                          visible.x + MARGIN,
                          bounds.height - visible.y - visible.height + MARGIN,
                          bounds.width - visible.x - visible.width + MARGIN);
    }
}
