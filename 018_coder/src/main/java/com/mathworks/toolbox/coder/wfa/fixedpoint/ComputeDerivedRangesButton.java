/*
 * Paints a drop-down toolbar button's main area as a small line glyph plus a localized label, and
 * sizes that area to fit the label. The constructor resolves the label and measures its width
 * once, and both painting and sizing read those two final fields, so the drawn text and the
 * reported width agree.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.DropDownButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

public final class ComputeDerivedRangesButton extends DropDownButton {

    private final String fText;
    private final double fTextWidth;
    
    /** Toolbar ctor. */
    public ComputeDerivedRangesButton(Runnable action) {
        setShortcutAction(action);
        setName("wfa.button.computeDerivedRanges");
        fText = CoderResources.getString("wfa.fixedpoint.computeDerivedRanges");
        fTextWidth = ToolbarUtils.getTextWidth(fText);
    }
    
    @Override
    public void paintMainContent(Graphics2D graphics) {
        graphics.setStroke(new BasicStroke(1.2F));
        // Left brackets sit at x 6 with one-pixel ticks pointing right, spanning y 6 to 10 and y
        // 14 to 18; the lines after them mirror these at x 11.
        graphics.draw(new Line2D.Double(6, 6, 6, 10));
        graphics.draw(new Line2D.Double(6, 6, 7, 6));
        graphics.draw(new Line2D.Double(6, 10, 7, 10));
        graphics.draw(new Line2D.Double(6, 14, 6, 18));
        graphics.draw(new Line2D.Double(6, 14, 7, 14));
        graphics.draw(new Line2D.Double(6, 18, 7, 18));
        graphics.draw(new Line2D.Double(11, 6, 11, 10));
        graphics.draw(new Line2D.Double(11, 6, 10, 6));
        graphics.draw(new Line2D.Double(11, 10, 10, 10));
        graphics.draw(new Line2D.Double(11, 14, 11, 18));
        graphics.draw(new Line2D.Double(11, 14, 10, 14));
        graphics.draw(new Line2D.Double(11, 18, 10, 18));
        // Equal 12-pixel sides and arcs make a circle; at height 24 it spans x 16 to 28 and y 6 to
        // 18, centred on the plus drawn next.
        graphics.draw(new RoundRectangle2D.Double(16, getHeight()/2 - 6, 12, 12, 12, 12));
        graphics.draw(new Line2D.Double(22, getHeight()/2-3, 22, getHeight()/2+3));
        graphics.draw(new Line2D.Double(19, getHeight()/2, 25, getHeight()/2));
        ToolbarUtils.drawString(this, graphics, fText, 33);
    }
    
    @Override
    public Dimension getMainPreferredSize() {
        // 38 is the label's 33-pixel start plus 5 of right padding; the cast truncates, so an
        // 80.6-pixel label gives width 118.
        final int width = (int)(38 + fTextWidth);
        return new Dimension(width, 24);
    }
}
