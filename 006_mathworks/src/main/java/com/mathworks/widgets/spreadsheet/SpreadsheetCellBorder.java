package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Class defines a custom border implementation.
 * The border is a single pixel in width and is suitable for use
 * in Spreadsheet cells.  Client indicates whether
 * the top, bottom, left, or right portion of the border is to be painted.
 */
public class SpreadsheetCellBorder extends AbstractBorder {
    /**
     * Color of the line.
     */
    protected Color fLineColor;
    /**
     * XOR color used when painting the line; may be null.
     */
    protected Color fGapColor;
    /**
     * Flag for drawing top portion control.
     */
    protected boolean fTop;
    /**
     * Flag for drawing bottom portion control.
     */
    protected boolean fBottom;
    /**
     * Flag for drawing left portion control.
     */
    protected boolean fLeft;
    /**
     * Flag for drawing right portion control.
     */
    protected boolean fRight;

    /**
     * One shared Insets instance is returned from getBorderInsets(Component) for every border.
     * Callers must not modify it, or every cell's insets change.
     */
    private static final Insets sInsets = new Insets(1, 1, 1, 1);

    public SpreadsheetCellBorder(final Color lineColor,
                                 final Color gapColor,
                                 final boolean isTop,
                                 final boolean isLeft,
                                 final boolean isBottom,
                                 final boolean isRight) {
        fLineColor = lineColor;
        fGapColor = gapColor;
        fTop = isTop;
        fBottom = isBottom;
        fLeft = isLeft;
        fRight = isRight;
    }

    /**
     * Paint the border.
     *
     * @param c      the component for which this border is being painted
     * @param g      the paint graphics
     * @param x      the x position of the painted border
     * @param y      the y position of the painted border
     * @param width  the width of the painted border
     * @param height the height of the painted border
     */
    public void paintBorder(final Component c, final Graphics g, final int x, final int y,
                            final int width, final int height) {
        // The graphics object is shared with later painting, so its color is saved here and
        // restored at the end.
        Color oldColor = g.getColor();
        // Paint the cell border.
        if (fTop)
            paintOuterLine(g, fGapColor, fLineColor, x, y, x + width - 1, y);
        if (fLeft)
            paintOuterLine(g, fGapColor, fLineColor, x, y, x, y + height);
        if (fBottom)
            paintOuterLine(g, fGapColor, fLineColor, x, y + height - 1, x + width, y + height - 1);
        if (fRight)
            paintOuterLine(g, fGapColor, fLineColor, x + width - 1, y, x + width - 1, y + height);
        // Paint a pixel at each boundary intersection.
        g.setColor(fLineColor);
        if (fBottom) {
            if (fLeft)
                g.drawLine(x, y + height - 1, x, y + height - 1);
            if (fRight)
                g.drawLine(x + width - 1, y + height - 1, x + width - 1, y + height - 1);
        }
        if (fTop) {
            if (fRight)
                g.drawLine(x + width - 1, y, x + width - 1, y);
            if (fLeft)
                g.drawLine(x, y, x, y);
        }
        // Restore the original color.
        g.setColor(oldColor);
    }

    private void paintInnerLine(final Graphics g, final Color fillColor, final int x1, final int y1, final int x2, final int y2) {
        if (fillColor != null) {
            if (!PlatformInfo.isMacintosh())
                g.setXORMode(fillColor);
            g.setColor(fillColor);
            g.drawLine(x1, y1, x2, y2);
            if (!PlatformInfo.isMacintosh())
                g.setPaintMode();
        }
    }

    private void paintOuterLine(final Graphics g, final Color gap, final Color color, final int x1, final int y1, final int x2,
                                final int y2) {
        // XOR mode is used only when a gap color is given and the platform is not Macintosh;
        // otherwise the line is drawn in plain paint mode.
        if (gap != null)
            if (!PlatformInfo.isMacintosh()) {
                g.setXORMode(gap);
            }
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
        // Always reset to paint mode, so the corner pixels and any later painting are not XORed.
        g.setPaintMode();
    }

    /**
     * Reports the border insets.
     *
     * @param c the component which will be bordered
     * @return the border insets object
     */
    public Insets getBorderInsets(final Component c) {
        return sInsets;
    }

    /**
     * Reinitialize the insets parameter with this Border's current Insets.
     *
     * @param c      the component for which this border insets value applies
     * @param insets the object to be reinitialized
     * @return the border insets object
     */
    public Insets getBorderInsets(final Component c, final Insets insets) {
        // Fills the caller's object rather than the shared sInsets, so the caller may modify the
        // result. The border always reserves 1 pixel on each side.
        insets.left = 1;
        insets.top = 1;
        insets.right = 1;
        insets.bottom = 1;
        return insets;
    }

    /**
     * Returns the color used to paint the border line.
     *
     * @return the border line color
     */
    public Color getLineColor() {
        return fLineColor;
    }

    /**
     * Reports if this border is opaque.  An opaque border paints every
     * pixel within its interior rectangle.
     *
     * @return <code>true</code> if the component paints every pixel within
     *         its interior rectangle
     */
    public boolean isBorderOpaque() {
        // Reports opaque regardless of which edges are drawn.
        return true;
    }
}
