package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/* TruthTableBorder - This class overrides the LineBorder
 * class to remove the top and bottom edges of the border.
 */
class TruthTableBorder extends LineBorder {

    private Color borderColor;

    /* Creates the border */
    public TruthTableBorder(Color color) {
        super(color);
        borderColor = color;
    }

    /* Paint only the left and right edges, using the protected
     * lineColor data member.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        Color oldColor = g.getColor();
        // Paints with LineBorder's lineColor, which the constructor and setColor set, and restores
        // the caller's graphics color afterwards.
        g.setColor(lineColor);

        drawVerticalLine(g, x, y, y + h - 1);
        // The right edge sits at x + w - 1, the last pixel column inside the border area.
        drawVerticalLine(g, x + w - 1, y, y + h - 1);

        g.setColor(oldColor);
    }

    /* Stores the color for this border */
    public void setColor(Color color) {
        borderColor = color;
        lineColor = color;
    }

    /**
     * The last parameter is the end y coordinate, not a height.
     */
    private void drawVerticalLine(Graphics g, int x, int y, int h) {
        g.drawLine(x, y, x,h);
    }
}
