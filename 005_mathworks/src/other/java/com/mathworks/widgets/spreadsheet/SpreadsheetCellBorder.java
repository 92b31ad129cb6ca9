package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border to draw the cell rectangle with an inner line of one color and an outer
 * line of another, to make it more visible on top of an editor.
 */
public class SpreadsheetCellBorder extends AbstractBorder {

    protected Color fLineColor;
    protected Color fGapColor;
    protected boolean fTop, fBottom, fLeft, fRight;

    /**
     * This single instance is returned to every caller of getBorderInsets(Component); changing it
     * changes the insets of every such border.
     */
    private static final Insets sInsets = new Insets(1, 1, 1, 1);

    public SpreadsheetCellBorder(Color lineColor, Color gapColor, boolean top, boolean left, boolean bottom, boolean right) {
        fLineColor = lineColor;
        fGapColor = gapColor;
        fTop = top;
        fBottom = bottom;
        fLeft = left;
        fRight = right;
    }
    
    /*
         Paint the border.  The X and O's are outer line pixels, the x and o's are inner.
         Example:
         2-sided border (top and right):
         xxxxx
         oxxxX
         oO   X
         o    X
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        
        Color oldColor = g.getColor();

        // Gap should be the color below the border
        // Line should be perceivable against the gap color.

        // paint the requested edges
        if (fTop) {
            // Each edge is XOR-drawn against the gap color when one is given off the Mac; with a
            // null gap color it is painted normally.
            paintOuterLine(g, fGapColor, fLineColor, x, y, x + width - 1, y);
        }
        if (fLeft) {
            paintOuterLine(g, fGapColor, fLineColor, x, y, x, y + height);
        }
        if (fBottom) {
            paintOuterLine(g, fGapColor, fLineColor, x, y + height - 1, x + width, y + height - 1);
        }
        if (fRight) {
            paintOuterLine(g, fGapColor, fLineColor, x + width - 1, y, x + width - 1, y + height);
        }
      
        // now fill in the corner pixels where two edges meet.
        
        g.setColor(fLineColor);

        // Corners are redrawn in paint mode because, where two XOR edges meet, the shared pixel is
        // XORed twice and reverts to its old color.
        if (fBottom) {
            if (fLeft) {
                g.drawLine(x, y + height - 1, x, y + height - 1);
            }
            if (fRight) {
                g.drawLine(x + width - 1, y + height - 1, x + width - 1, y + height - 1);
            }
        }
        if (fTop) {
            if (fRight) {
                g.drawLine(x + width - 1, y, x + width - 1, y);
            }
            if (fLeft) {
                g.drawLine(x, y, x, y);
            }
        }

        // Only the color needs restoring; paintOuterLine already returns to paint mode.
        g.setColor(oldColor);
    }

    private void paintInnerLine(Graphics g, Color gapColor, int x1, int y1, int x2, int y2) {
        if (gapColor != null) {

            /*
             Use xor mode as long as the background color isn't too dark.  On
             mac in xor mode with xor being a very light color, like aqua 
             selection, there is no visible difference to xor
             */
            if (!PlatformInfo.isMacintosh()) {
                g.setXORMode(gapColor);
            }

            g.setColor(gapColor);
            g.drawLine(x1, y1, x2, y2);

            if (!PlatformInfo.isMacintosh()) {
                g.setPaintMode();
            }
        }
    }

    private void paintOuterLine(Graphics g, Color gapColor, Color lineColor, int x1, int y1, int x2, int y2) {
        if (gapColor != null && !PlatformInfo.isMacintosh()) {
            g.setXORMode(gapColor);
        }

        g.setColor(lineColor);
        g.drawLine(x1, y1, x2, y2);
        // Paint mode is reset even when XOR mode was never set.
        g.setPaintMode();
    }

    public Insets getBorderInsets(Component c) {
        return sInsets;
    }

    /**
     * Fills the caller's insets with the same 1-pixel values as sInsets instead of handing out the
     * shared instance.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = 1;
        insets.top = 1;
        insets.right = 1;
        insets.bottom = 1;
        return insets;
    }

    public Color getLineColor() {
        return fLineColor;
    }

    public boolean isBorderOpaque() {
        return true;
    }
}
