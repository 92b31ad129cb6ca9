/*
 * Paints a spreadsheet header cell's border as single-pixel lines: a bottom-right line in one
 * colour always, plus a top-left line and an inner bottom-right line only when their colours are
 * given. paintBorder draws the outer line first, then the optional ones, and puts the graphics
 * colour back afterwards. The insets reserve the top-left and bottom-right thicknesses.
 */
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * This one pixel thick (solid color) border draws up to three lines:
 * the outer bottom right line, an optional top left line of its own
 * color, and an optional inner bottom right line of another color,
 * for the classic spreadsheet header border effect.
 */

class HeaderBorder extends AbstractBorder {

    private static Border blackLine;
    private static Border grayLine;
    /**
     * Nothing in this class changes these thicknesses, so each drawn line is one pixel wide.
     */
    private int fTopLeftThickness = 1;
    private int fBottomRightThickness = 1;
    private int fBottomRightInnerThickness = 1;
    private Color fBottomRightColor;
    private Color fTopLeftColor;
    private Color fBottomRightInnerColor;

    HeaderBorder(Color bottomRightColor) {
        this(bottomRightColor, null, null);
    }

    /**
     * A null inner or top-left colour means that line is not drawn.
     */
    HeaderBorder(Color bottomRightOuterColor, Color bottomRightInnerColor, Color topLeftColor) {        
        fBottomRightColor = bottomRightOuterColor;
        fTopLeftColor = topLeftColor;
        fBottomRightInnerColor = bottomRightInnerColor;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color oldColor = g.getColor();

        //The "outer" bottomRight:
        g.setColor(fBottomRightColor);
        int i;
        // For step i the right edge is x + width - i - 1 and the bottom is y + height - i - 1,
        // e.g. x 0 and width 10 put the vertical line at column 9.
        for (i = 0; i < fBottomRightThickness; i++) {
            //vertical:
            g.drawLine(x + i + (width-i-i-1), y + i, x + i + (width-i-i-1), y + i + (height-i-i-1));
            //horizontal:
            g.drawLine(x + i, y + i + (height-i-i-1), x + i + (width-i-i-1), y + i + (height-i-i-1));
        }

        //The top left line:
        if (fTopLeftColor != null) {
            g.setColor(fTopLeftColor);
            for (i = 0; i < fTopLeftThickness; i++) {
                //vertical:
                g.drawLine(x + i, y + i, x + i, y + i + (height-i-i-1));
                //horizontal:
                g.drawLine(x + i, y + i, x + i + (width-i-i-1), y + i);
            }
        }

        //The "inner" bottomRight:
        if (fBottomRightInnerColor != null) {
            g.setColor(fBottomRightInnerColor);
            // The inner line is shifted left and up by the outer thickness, so with width 10 it
            // lands at column 8, just inside the outer line.
            for (i = 0; i < fBottomRightInnerThickness; i++) {
                //vertical:
                g.drawLine(x + i + (width-i-i-1) - fBottomRightThickness, y + i,
                                    x + i + (width-i-i-1) - fBottomRightThickness, y + i + (height-i-i-1));
                //horizontal:
                g.drawLine(x + i, y + i + (height-i-i-1) - fBottomRightThickness,
                                    x + i + (width-i-i-1), y + i + (height-i-i-1) - fBottomRightThickness);
            }
        }

        g.setColor(oldColor);
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(fTopLeftThickness, fTopLeftThickness, fBottomRightThickness,  fBottomRightThickness);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = insets.top = fTopLeftThickness;
        insets.right = insets.bottom = fBottomRightThickness;
        return insets;
    }

    /**
     * Without a top-left colour the top and left inset pixels stay unpainted.
     */
    public boolean isBorderOpaque() {
        return fTopLeftColor != null;
    }
}
