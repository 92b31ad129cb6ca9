/*
 * Stand-in for the host comparison tool's colour bar
 * (com.mathworks.comparisons.gui.hierarchical.color.StripedColorPanel): one narrow vertical stripe per
 * colour, side by side.
 */
package com.mathworks.comparisons.gui.hierarchical.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.JPanel;

public class StripedColorPanel extends JPanel {
    private static final int STRIPE_WIDTH = 4;
    private List<Color> fColors = new ArrayList<Color>();

    public void setColors(Collection<Color> colors) {
        fColors = new ArrayList<Color>(colors);
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(STRIPE_WIDTH * fColors.size(), 1);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        for (int i = 0; i < fColors.size(); i++) {
            g.setColor(fColors.get(i));
            g.fillRect(i * STRIPE_WIDTH, 0, STRIPE_WIDTH, getHeight());
        }
    }
}
