package com.mathworks.mwswing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * Dashed Border.
 */
public class DashedBorder extends LineBorder
{
    /** Color between dashes */
    private Color fAlternateColor;
    
    /**
     * Construct DashedBorder border with given the line colors.
     * The first line is painted with the given color.
     * The second line is painted with the given alternate color
     * @param color
     * @param alternateColor
     */
    public DashedBorder(Color color, Color alternateColor) 
    {
        super(color);
        fAlternateColor = alternateColor;
    }

    /**
     * Return the color that fills in between dashes
     * @return color
     */
    public Color getAlternateLineColor()
    {
        return fAlternateColor;
    }
    
    /**
     * Paints the border for the specified component 
     * with the specified position and size.
     * @param c         the component for which this border is being painted
     * @param g         the paint graphics
     * @param x         the x position of the border
     * @param y         the y position of the border
     * @param width     the width of the border
     * @param height    the height of the border
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
    {
        // The solid LineBorder line is painted first, and the loops below overpaint every second
        // pixel with the alternate color. This gives one pixel of each color in turn. Reversing
        // the order would let the solid line cover the dashes.
        super.paintBorder(c, g, x, y, width, height);
        Color oldColor = g.getColor();
        g.setColor(fAlternateColor);
        // Steps of 2 start at the corner pixel, so the starting corner takes the alternate color. For
        // example, width 6 paints x+0, x+2 and x+4.
        for (int i = 0; i < width; i+= 2) {
            g.drawLine(x + i, y, x + i, y);
            g.drawLine(x + i, y + height - 1, x + i, y + height - 1);
        }
        for (int i = 0; i < height; i+= 2) {
            g.drawLine(x, y + i, x, y + i);
            g.drawLine(x + width - 1, y + i, x + width - 1, y + i);
        }
        // Restores the caller's color so later painting with the same Graphics is not affected.
        g.setColor(oldColor);
    }
}
