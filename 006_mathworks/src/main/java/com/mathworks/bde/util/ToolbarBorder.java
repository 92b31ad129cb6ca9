package com.mathworks.bde.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.border.AbstractBorder;

/** The etched line a tool bar draws along its top and bottom edges: a shadow line over a highlight. */
public class ToolbarBorder extends AbstractBorder {
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color bg = c.getBackground();
        g.setColor(bg.darker());
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
        g.setColor(bg.brighter());
        g.drawLine(x, y + 1, x + width - 1, y + 1);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(2, 0, 2, 0);
    }
}
