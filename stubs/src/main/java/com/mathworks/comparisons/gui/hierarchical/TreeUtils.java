/*
 * Stand-in for the host comparison tool's tree painting helpers
 * (com.mathworks.comparisons.gui.hierarchical.TreeUtils): faded painting and the deletion line.
 */
package com.mathworks.comparisons.gui.hierarchical;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import org.apache.commons.collections15.Closure;

public final class TreeUtils {
    private TreeUtils() {
    }

    /** Runs the painting with the given opacity (0 to 1). */
    public static void paintFaded(Graphics g, Closure<Graphics> painting, float opacity) {
        Graphics2D faded = (Graphics2D) g.create();
        try {
            faded.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
            painting.execute(faded);
        } finally {
            faded.dispose();
        }
    }

    /** A line through the middle of the area, as over deleted text. */
    public static void paintDeletionLine(Graphics g, Rectangle area) {
        g.setColor(Color.BLACK);
        int y = area.y + area.height / 2;
        g.drawLine(area.x, y, area.x + area.width, y);
    }
}
