package com.mathworks.toolbox.slcontrol.AdvTableObjects;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * A text drawn upright, turned a quarter to the left (read from the bottom up), for the tab of a
 * tabbed pane whose tabs stand at its side; rotation ROTATE_RIGHT turns it to the right instead.
 */
public class VTextIcon implements Icon {
    public static final int ROTATE_LEFT = 0;
    public static final int ROTATE_RIGHT = 1;

    private final Component component;
    private final String label;
    private final int rotation;

    public VTextIcon(Component component, String label, int rotation) {
        this.component = component;
        this.label = label;
        this.rotation = rotation;
    }

    private FontMetrics metrics() {
        return component.getFontMetrics(component.getFont());
    }

    public int getIconWidth() {
        return metrics().getHeight();
    }

    public int getIconHeight() {
        return metrics().stringWidth(label) + 4;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        FontMetrics fm = metrics();
        g2.setFont(component.getFont());
        g2.setColor(c.isEnabled() ? c.getForeground() : java.awt.Color.GRAY);
        if (rotation == ROTATE_RIGHT) {
            g2.translate(x + fm.getDescent(), y + 2);
            g2.rotate(Math.PI / 2);
        } else {
            g2.translate(x + fm.getAscent(), y + getIconHeight() - 2);
            g2.rotate(-Math.PI / 2);
        }
        g2.drawString(label, 0, 0);
        g2.dispose();
    }
}
