/*
 * Draws a Color cell value as a framed swatch inset into the cell; any other value draws nothing.
 */
package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CellColor extends Cell
{
    public CellColor(Table current_table)
    {
        super(current_table);
    }


    public void render(Graphics g, int r, int c, Rectangle bounds,
            Object cellData, Style style, boolean renderAsSelected)
    {
        if (cellData instanceof Color)
        {
            Color cellColor = (Color) cellData;
            Rectangle colorBounds = new Rectangle(bounds);
            // The swatch is shrunk by 3 pixels on the left and right and 2 on the top and bottom,
            // so a 40x20 cell gives a 34x16 swatch.
            colorBounds.grow(-3, -2);
            g.setColor(cellColor);
            // The fill stays one pixel inside the black frame drawn next, so the frame is never
            // painted over.
            g.fillRect(
                    colorBounds.x + 1, colorBounds.y + 1, colorBounds.width - 2, colorBounds.height - 2);
            g.setColor(Color.black);
            g.drawRect(colorBounds.x, colorBounds.y, colorBounds.width-1, colorBounds.height-1);
            g.setColor(Color.darkGray);
            // The two dark gray lines run at y+height and x+width, one pixel past the frame's
            // bottom and right edges, which end at height-1 and width-1, and so form a shadow.
            g.drawLine(colorBounds.x+1, colorBounds.y+colorBounds.height, colorBounds.x+colorBounds.width, colorBounds.y+colorBounds.height);
            g.drawLine(colorBounds.x+colorBounds.width, colorBounds.y+colorBounds.height, colorBounds.x+colorBounds.width, colorBounds.y+1);
        }
    }
}
