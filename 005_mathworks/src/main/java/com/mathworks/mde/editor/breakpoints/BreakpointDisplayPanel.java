package com.mathworks.mde.editor.breakpoints;

import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A simple panel on which the breakpoints of one editor document are drawn.
 */
class BreakpointDisplayPanel extends MJPanel
{
    protected final Color fBackColor;
    protected final Color fForeColor;

    BreakpointDisplayPanel(int index, Color fore, Color back)
    {
        this.getAccessibleContext().setAccessibleName("Breakpoint display");
        if (index == 0) {
            this.setName("BreakpointDisplay");
        } else {
            // The first panel is "BreakpointDisplay"; later ones get a one-based suffix, e.g.
            // index 1 gives "BreakpointDisplay2".
            this.setName("BreakpointDisplay" + (index + 1));
        }

        fForeColor = fore;
        fBackColor = back;
    }

    /**
     * This draws the breakpoints.
     */
    protected void paintComponent(final Graphics graphics)
    {
        super.paintComponent(graphics);

        final Rectangle bounds = graphics.getClipBounds();

        // Only the clip rectangle is filled and repainted, not the whole panel.
        graphics.setColor(fBackColor);
        graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        graphics.setColor(fForeColor);
        drawBreakpointsAndExecutionMarks(graphics, bounds);
        // A white vertical line at x = 0 is drawn last, over the fill and the marks, across the
        // clipped height.
        graphics.setColor(Color.white);
        graphics.drawLine(0, bounds.y, 0, bounds.y + bounds.height);
    }

    /**
     * Base implementation does not draw any breakpoints.  Subclasses should override this.
     */
    protected void drawBreakpointsAndExecutionMarks(final Graphics graphics, final Rectangle bounds)
    {
    }

    /**
     * @return The width of a breakpoint mark.
     */
    protected int getBPWidth()
    {
        return 8;
    }

    /**
     * @return The space between the panel's left edge and the breakpoint marks, which are centred.
     */
    protected int getBorderSize()
    {
        return (getWidth() - getBPWidth()) / 2;
    }

    /**
     * @return The current preferred size of the breakpoints display.
     */
    public Dimension getPreferredSize()
    {
        // Fixed 14 x 100 preferred size, whatever the document length.
        return new Dimension(14, 100);
    }
}
