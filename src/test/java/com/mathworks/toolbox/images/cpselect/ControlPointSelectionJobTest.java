package com.mathworks.toolbox.images.cpselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.images.ImagePanel;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * The control-point selection tool (run under Xvfb), opened on two images of different sizes:
 * each image shows in its detail and overview panes.
 */
class ControlPointSelectionJobTest {

    private ControlPointSelectionTool tool;

    @Test
    void bothImagesShowInTheirDetailAndOverviewPanes() throws Exception {
        SwingUtilities.invokeAndWait(() -> tool = new ControlPointSelectionTool("moving", "fixed",
            image(120, 90, Color.blue), image(200, 150, Color.red)));
        try {
            assertTrue(tool.isShowing());
            List<Integer> widths = new ArrayList<Integer>();
            SwingUtilities.invokeAndWait(() -> collect(tool.getContentPane(), widths));
            assertEquals(4, widths.size(), widths.toString());
            assertEquals(2, widths.stream().filter(w -> w == 120).count());
            assertEquals(2, widths.stream().filter(w -> w == 200).count());
        } finally {
            SwingUtilities.invokeAndWait(() -> tool.dispose());
        }
    }

    @Test
    void undoingTheDeleteOfAPairsInputPointLeavesItsBasePointAlone() throws Exception {
        SwingUtilities.invokeAndWait(() -> tool = new ControlPointSelectionTool("moving", "fixed",
            image(120, 90, Color.blue), image(200, 150, Color.red)));
        try {
            CPScrollPane input = tool.getDetail().getInputScrollPane(), base = tool.getDetail().getBaseScrollPane();
            List<Integer> counts = new ArrayList<Integer>();
            SwingUtilities.invokeAndWait(() -> {
                click(input.getCPPanel());
                click(base.getCPPanel());
                JMenu edit = tool.getJMenuBar().getMenu(1);
                edit.getItem(4).doClick(); // delete the active input point
                edit.getItem(0).doClick(); // undo
                counts.add(input.getPoints().size());
                counts.add(base.getPoints().size());
            });
            assertEquals(List.of(1, 1), counts);
        } finally {
            SwingUtilities.invokeAndWait(() -> tool.dispose());
        }
    }

    private static void click(Component c) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, c.getWidth() / 2, c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, c.getWidth() / 2, c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
    }

    private static void collect(Component c, List<Integer> widths) {
        if (c instanceof ImagePanel && c.isShowing())
            widths.add(((ImagePanel) c).getImageWidth());
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                collect(k, widths);
    }

    private static BufferedImage image(int w, int h, Color c) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(c);
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        return b;
    }
}
