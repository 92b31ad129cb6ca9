/*
 * Stand-in for the host comparison tool's three-way report helpers
 * (com.mathworks.comparisons.gui.hierarchical.three.ThreeWayGUIUtil): the conflict and the
 * resolved-unmergeable icons, drawn (the host's images are not here).
 */
package com.mathworks.comparisons.gui.hierarchical.three;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public final class ThreeWayGUIUtil {
    private ThreeWayGUIUtil() {
    }

    /** A red circle with a white bar. */
    public static Icon getConflictIcon() {
        return new MarkIcon(new Color(200, 30, 30), false);
    }

    /** A grey circle with a white tick. */
    public static Icon getResolvedUnmergeableIcon() {
        return new MarkIcon(new Color(120, 120, 120), true);
    }

    private static final class MarkIcon implements Icon {
        private static final int SIZE = 12;
        private final Color fColor;
        private final boolean fTick;

        MarkIcon(Color color, boolean tick) {
            fColor = color;
            fTick = tick;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(fColor);
            g.fillOval(x, y, SIZE, SIZE);
            g.setColor(Color.WHITE);
            if (fTick) {
                g.drawLine(x + 3, y + 6, x + 5, y + 9);
                g.drawLine(x + 5, y + 9, x + 9, y + 3);
            } else {
                g.fillRect(x + 5, y + 2, 2, 6);
                g.fillRect(x + 5, y + 9, 2, 2);
            }
        }

        @Override
        public int getIconWidth() {
            return SIZE;
        }

        @Override
        public int getIconHeight() {
            return SIZE;
        }
    }
}
