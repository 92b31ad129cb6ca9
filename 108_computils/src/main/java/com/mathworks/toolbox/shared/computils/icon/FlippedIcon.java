/*
 * Wraps an icon so it paints mirrored left-to-right or top-to-bottom about its own centre, while
 * reporting the wrapped icon's width and height unchanged. The Direction enum holds the scale
 * factor for each axis.
 */
package com.mathworks.toolbox.shared.computils.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class FlippedIcon implements Icon {
    private final Icon fDelegateIcon;
    private final Direction fDirection;

    public FlippedIcon(final Icon icon, Direction direction) {
        fDelegateIcon = icon;
        fDirection = direction;
    }

    public void paintIcon(Component component, Graphics g, int x, int y) {
        // The transforms go on a copy of the graphics context, so they do not leak into the
        // caller's g; the copy is disposed after painting.
        final Graphics2D graphics2D = (Graphics2D) g.create();
        // Move to the centre, scale, then move back, so the mirror pivots on the centre and stays
        // in the same bounds: for a 16-wide icon at x=0, a pixel at x=2 lands at 16-2=14.
        graphics2D.translate(x + fDelegateIcon.getIconWidth() / 2.0, y + fDelegateIcon.getIconHeight() / 2.0);
        graphics2D.scale(fDirection.getXScale(), fDirection.getYScale());
        graphics2D.translate(-(x + fDelegateIcon.getIconWidth() / 2.0), -(y + fDelegateIcon.getIconHeight() / 2.0));
        fDelegateIcon.paintIcon(component, graphics2D, x, y);
        graphics2D.dispose();
    }

    public int getIconWidth() {
        return fDelegateIcon.getIconWidth();
    }

    public int getIconHeight() {
        return fDelegateIcon.getIconHeight();
    }

    public static enum Direction {
        /**
         * A factor of -1 mirrors that axis, and 1 leaves the other axis as it is.
         */
        HORIZONTAL(-1.0, 1.0),
        VERTICAL(1.0, -1.0);

        private final double fXScale;
        private final double fYScale;

        private Direction(double x, double y) {
            fXScale = x;
            fYScale = y;
        }

        private double getXScale() {
            return fXScale;
        }

        private double getYScale() {
            return fYScale;
        }
    }
}
