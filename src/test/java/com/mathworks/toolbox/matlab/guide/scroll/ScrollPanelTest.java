package com.mathworks.toolbox.matlab.guide.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The layout canvas's scroll panel: when the view is scrolled to the far right and the canvas
 * then becomes narrower than the view, the canvas is shown from its left edge.
 */
class ScrollPanelTest {

    @Test
    void aCanvasThatShrinksBelowTheViewIsShownFromItsLeftEdge() throws Exception {
        int[] loc = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            JPanel canvas = new JPanel();
            canvas.setPreferredSize(new Dimension(1000, 100));
            ScrollPanel panel = new ScrollPanel(canvas, false);
            panel.setSize(400, 300);
            panel.doLayout();
            BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            panel.paint(img.getGraphics());
            for (Component c : panel.getComponents()) {
                if (c instanceof JScrollBar && ((JScrollBar) c).getOrientation() == JScrollBar.HORIZONTAL) {
                    ((JScrollBar) c).setValue(1000);
                }
            }
            loc[0] = panel.getHorizLoc();
            canvas.setPreferredSize(new Dimension(300, 100));
            panel.paint(img.getGraphics());
            loc[1] = panel.getHorizLoc();
        });
        assertTrue(loc[0] > 300, "scrolled to the far right: " + loc[0]);
        assertEquals(0, loc[1], "shown from the left edge");
    }
}
