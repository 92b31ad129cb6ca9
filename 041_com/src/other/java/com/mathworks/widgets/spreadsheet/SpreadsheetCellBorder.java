/*
 * Paints a one-pixel cell border where each edge has its own color, and a null color means that
 * edge is skipped. paintBorder draws each colored edge through paintOuterLine, then redraws the
 * corner pixels in the side colors, and finally restores the caller's color. On Windows, when
 * there is a gap color, paintOuterLine draws in XOR mode against it.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class SpreadsheetCellBorder extends AbstractBorder {

    public SpreadsheetCellBorder(Color top, Color left, Color bottom, Color right, Color gap) {

        fGapColor = gap;
        fTop = top;
        fBottom = bottom;
        fLeft = left;
        fRight = right;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Preserve original color of graphics context
        Color originalColor = g.getColor();

        // paint each edge that has a color
        if (fTop != null)
            paintOuterLine(g, fGapColor, fTop, x, y, x + width - 1, y);
        if (fLeft != null)
            paintOuterLine(g, fGapColor, fLeft, x, y, x, y + height);
        if (fBottom != null)
            paintOuterLine(g, fGapColor, fBottom, x, y + height - 1, x + width, y + height - 1);
        if (fRight != null)
            paintOuterLine(g, fGapColor, fRight, x + width - 1, y, x + width - 1, y + height);
        // paint additional corners
        if (fBottom != null) {
            // The bottom edge is drawn after the left edge and overwrites their shared corner
            // pixel, so these single-pixel lines give the bottom corners the left and right colors
            // again. The top corners get the same treatment below.
            if (fLeft != null) {
                g.setColor(fLeft);
                g.drawLine(x, y + height - 1, x ,y + height - 1);
            }
            if (fRight != null) {
                g.setColor(fRight);
                g.drawLine(x + width - 1, y + height - 1, x + width - 1, y + height - 1);
            }
        }
        if (fTop != null) {
            if (fRight != null) {
                g.setColor(fRight);
                g.drawLine(x + width - 1, y, x + width - 1, y);
            }
            if (fLeft != null) {
                g.setColor(fLeft);
                g.drawLine(x, y, x, y);
            }
        }

        // Restore original color of graphics context
        g.setColor(originalColor);
    }

    public Insets getBorderInsets(Component c) {
        // Returns the one static Insets instance for every border, so a caller that changes its
        // fields changes them for all borders of this class.
        return sInsets;
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills the caller's Insets with 1 on every side, matching sInsets.
        insets.left = 1;
        insets.top = 1;
        insets.right = 1;
        insets.bottom = 1;
        return insets;
    }

    public boolean isBorderOpaque() {
        return true;
    }

    private static void paintInnerLine(Graphics g, Color color, int x1, int y1, int x2, int y2) {
        if (color != null) {
            if (!PlatformInfo.isMacintosh()) {
                g.setXORMode(Color.BLACK);
            }
            g.setColor(color);
            g.drawLine(x1, y1, x2, y2);
            if (!PlatformInfo.isMacintosh()) {
                g.setPaintMode();
            }
        }
    }

    private static void paintOuterLine(Graphics g, Color GapColor, Color color, int x1, int y1, int x2, int y2) {
        if (GapColor != null) {
            if (PlatformInfo.isWindows()) {
                // On Windows, draw in XOR mode against the gap color
                g.setXORMode(GapColor);
            }
        }
        g.setColor(color); 
        g.drawLine(x1, y1, x2, y2);

        // Resets to paint mode unconditionally, so an XOR mode set above never carries over to
        // later drawing on this Graphics.
        g.setPaintMode();
    }

    /**
     * A null edge color skips that edge and its corners, and a null gap color keeps normal paint
     * mode.
     */
    protected Color fGapColor, fTop, fBottom, fLeft, fRight;
    private static final Insets sInsets = new Insets(1, 1, 1, 1);
}
