package com.mathworks.mwswing;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

/**
 * A table sorted by a column whose header is filled out to the right edge (run under Xvfb): the
 * empty header area beside the last column paints.
 */
class MJTableTest {

    @Test
    void theFilledHeaderOfASortedTablePaints() throws Exception {
        Component[] filler = new Component[1];
        EventQueue.invokeAndWait(() -> {
            MJTable table = new MJTable(new Object[][] {{"b"}, {"a"}}, new Object[] {"Name"});
            table.setAutoCreateRowSorter(true);
            table.getRowSorter().toggleSortOrder(0);
            JScrollPane pane = new JScrollPane(table);
            table.setFillEmptyColumnHeader(true);
            filler[0] = ((Container) pane.getColumnHeader().getView()).getComponent(1);
            filler[0].setSize(100, 20);
        });
        BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        assertDoesNotThrow(() -> EventQueue.invokeAndWait(() -> filler[0].paint(g)));
        g.dispose();
    }
}
