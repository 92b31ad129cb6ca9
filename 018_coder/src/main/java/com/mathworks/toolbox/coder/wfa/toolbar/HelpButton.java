/*
 * Draws a fixed 24-by-24 toolbar button as a rounded outline around a bold question mark, with a
 * localized tooltip set once in the constructor and painting routed through ToolbarUtils.paint.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class HelpButton extends MJButton implements ToolbarButton {

    public HelpButton() {
        setName("wfa.button.help");
        setToolTipText(CoderResources.getString("wfa.help.show.tooltip"));
    }
    
    @Override
    public void paintComponent(Graphics graphics) {
        ToolbarUtils.paint(this, graphics);
    }
    
    @Override
    public void paintContent(Graphics2D graphics) {
        graphics.setStroke(new BasicStroke(1.7F));
        // Arcs nearly the full box size round the outline almost into a circle; at 24 pixels it
        // starts at x 1 and is 21 wide.
        graphics.draw(new RoundRectangle2D.Double(1.0, 1.0, getWidth()-3, getHeight()-3, getWidth()-2, getHeight()-2));
        graphics.setFont(new Font("Arial", Font.BOLD, 16));
        Rectangle2D bounds = graphics.getFontMetrics().getStringBounds("?", graphics);
        // Centres the glyph by starting half its width left of the middle and placing the baseline
        // half the ascent below the middle, less one pixel.
        graphics.drawString("?", (float)(getWidth()/2 - bounds.getWidth()/2.0), getHeight()/2 + graphics.getFontMetrics().getAscent()/2 - 1);
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(24, 24);
    }
}
