/*
 * Draws a hat, two slanted lines meeting above the middle, over a child node and emits the widehat
 * command around the child's code. setSize must run before draw, since draw reads padding,
 * lineAscent and the child's ascent.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Graphics;

class WideHatNode extends Node
{
    int padding;
    int lineAscent;

    WideHatNode(Node right)
    {
        this.right = right;
    }

    void setSize(int mySize)
    {
        this.mySize = mySize;
        right.setSize(mySize);
        int gap = (int) (0.07 * this.mySize);
        padding = gap;
        lineAscent =this.mySize / 5;
        width = right.width;
        // Example: size 20 gives gap 1 and lineAscent 4, so a child ascent of 10 becomes 15.
        ascent = right.ascent + lineAscent + gap;
        descent = right.descent;
    }

    protected void setPosition(int x, int y)
    {
        xPosition = x;
        yPosition = y;
        right.setPosition(xPosition,yPosition);
    }
    public void draw(Graphics g)
    {
        super.draw(g);
        int tmpWidth = right.width;
        int yBase = yPosition - padding;
        g.drawLine(xPosition, yBase - right.ascent,
                xPosition + tmpWidth / 2, yBase - right.ascent - lineAscent);
        g.drawLine(xPosition + tmpWidth / 2, yBase - right.ascent - lineAscent, xPosition + tmpWidth, yBase - right.ascent);
        // From size 36 a second pair of lines one pixel higher thickens the hat.
        if (mySize >= 36)
        {
        g.drawLine(xPosition, yBase - right.ascent - 1,
                xPosition + tmpWidth / 2, yBase - right.ascent - lineAscent - 1);
        g.drawLine(xPosition + tmpWidth / 2, yBase - right.ascent - lineAscent - 1, xPosition + tmpWidth, yBase - right.ascent - 1);
        }
    }

    public String generateCode()
    {
        return "\\widehat{" + right.generateCode() + "}";
    }

}
