/*
 * Paints header cell edges as one-pixel lines. It always draws an outer right and bottom line in
 * the bottom-right color. It can also draw top and left lines, and a second right and bottom line
 * just inside the outer one. Each line loop steps inward one pixel per iteration, and the graphics
 * color is restored afterwards. The insets reserve the top-left and outer bottom-right thicknesses
 * only.
 */
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/** HeaderBorder, regardless of the name is used to create the lines for both the column and row headers.
 */
public class HeaderBorder extends AbstractBorder
{
    private int fTopLeftThickness = 1; // always 1
    /**
     * Also the offset that places the inner lines just inside the outer ones.
     */
    private int fBottomRightThickness = 1;
    private int fBottomRightInnerThickness = 1;

    private Color fBottomRightColor;
    private Color fTopLeftColor;
    private Color fBottomRightInnerColor;

    private static Border blackLine;
    private static Border grayLine;

    public HeaderBorder(Color bottomRight)
    {
        // With this constructor only the outer bottom and right lines are drawn.
        this(bottomRight, null, null);
    }

    public HeaderBorder(Color bottomRight, Color bottomRightInner, Color topLeft)
    {
        fBottomRightColor = bottomRight;
        fTopLeftColor = topLeft;
        fBottomRightInnerColor = bottomRightInner;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

        Color oldColor = g.getColor();
        g.setColor(fBottomRightColor);
        // With x=0, y=0, width 50, height 20 and i=0, the right line runs (49,0)-(49,19) and the
        // bottom line runs (0,19)-(49,19). Each further i moves the lines one pixel inward.
        for (int i = 0; i < fBottomRightThickness; i++) {
            //right
            g.drawLine((x+i)+ (width-i-i-1), y+i, (x+i) + (width-i-i-1), y + i + (height-i-i-1));
            //bottom
            g.drawLine(x + i,  (y + i) + (height-i-i-1), (x+i) + (width-i-i-1), y + i + (height-i-i-1));
        }
        //top left
        if (fTopLeftColor != null) {
            g.setColor(fTopLeftColor);

            for (int i = 0; i < fTopLeftThickness; i++) {
                //left
                g.drawLine((x+i), y+i, (x+i) , y + i + (height-i-i-1));
                //top
                g.drawLine((x+i), y+i, (x+i) + (width-i-i-1) , y+i);
            }
        }
        // Inner lines are shifted by fBottomRightThickness, giving (48,0)-(48,19) and
        // (0,18)-(49,18) for the same cell.
        if (fBottomRightInnerColor != null) {
            g.setColor(fBottomRightInnerColor);
            for (int i = 0; i < fBottomRightInnerThickness; i++) {
                //right
                g.drawLine((x+i) + (width-i-i-1) - fBottomRightThickness, y+i, (x+i) + (width-i-i-1) - fBottomRightThickness, y + i + (height-i-i-1));
                //bottom
                g.drawLine(x + i,  (y + i) + (height-i-i-1) - fBottomRightThickness, (x+i) + (width-i-i-1), y + i + (height-i-i-1) - fBottomRightThickness);
            }
        }
        // Restores the caller's color so later painting is not affected.
        g.setColor(oldColor);
    }


    public Insets getBorderInsets(Component c) {
        // The top and left insets are reserved even when no top-left color is drawn.
        return new Insets(fTopLeftThickness, fTopLeftThickness, fBottomRightThickness, fBottomRightThickness);
    }

    public Insets getBorderInsets(Component c, Insets borderInsets) {
        // Fills in and returns the passed Insets instead of allocating a new one.
        borderInsets.left = borderInsets.top = fTopLeftThickness;
        borderInsets.right = borderInsets.bottom = fBottomRightThickness;
        return borderInsets;
    }

    /**
     * Reports itself opaque only when the top and left lines are painted.
     */
    public boolean isBorderOpaque() { return fTopLeftColor != null; }

}
