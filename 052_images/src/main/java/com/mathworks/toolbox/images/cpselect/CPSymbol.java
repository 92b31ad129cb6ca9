/*
 * Draws the markers for control points, each centred on a screen point. A concrete subclass
 * supplies paintMySymbol and can build it from the protected donut, dot, crosshair and P helpers.
 * paintSymbol draws that figure and can add a square frame around it. Every helper takes its
 * bounds from getXMin through getYMax, which all derive from one static diameter, and its colors
 * from two static fields shared by all symbols. The three shared instances are created once when
 * the class loads, and ControlPointPair.getCPSymbol picks among them.
 */
package com.mathworks.toolbox.images.cpselect;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Base class for all painting classes.
 */

public abstract class CPSymbol
{
    /**
     * Each instance has its own flag, but the symbols are shared singletons, so every point drawn
     * with the same symbol sees the same value.
     */
    private boolean fActive = false;
    /**
     * An odd diameter keeps the figure symmetric about the centre pixel.
     */
    private static int sDiameter = 15;
    protected static Color sFillColor = Color.green;
    protected static Color sOutlineColor = Color.black;

    // Singletons that are created once to be used repeatedly
    static final CPSymbol UNMATCHED = new UnmatchedCPSymbol();
    static final CPSymbol MATCHED   = new MatchedCPSymbol();
    static final CPSymbol PREDICTED = new PredictedCPSymbol();

    // Each subclass/singleton must provide implementation for paintMySymbol()
    public abstract void paintMySymbol(Graphics2D g2, Point point);

    /**
     * Handle the paint of the symbol plus optionally paint the box.
     */
    public void paintSymbol(Graphics2D g2, Point point, boolean drawBox)
    {
        // Draw the symbol for the current class.
        paintMySymbol(g2, point);
        if (drawBox)
        {
            // Draw the box around it for clarity when needed.
            paintBox(g2, point);
        }
    }

    public boolean isActive()
    {
        return fActive;
    }
    public void setActive(boolean fActive)
    {
        this.fActive = fActive;
    }

    public static int getDiameter()
    {
        return sDiameter;
    }
    
    public static int getRadius()
    {
        // With diameter 15, the radius is (15 - 1) / 2 = 7, so a figure centred at p.x = 100 spans
        // 93 to 107.
        return (getDiameter() - 1) / 2;
    }

    /**
     * Draw a box around the specified point.
     */
    private void paintBox(Graphics2D g2, Point p)
    {
        final int  xMin = getXMin(p);
        final int  yMin = getYMin(p);

        g2.setColor(sOutlineColor);
        // drawRect covers width + 1 pixels, so a width of 14 frames exactly the 15 pixels from
        // xMin to xMax.
        g2.drawRect(xMin, yMin, sDiameter - 1, sDiameter - 1);

        g2.setColor(sFillColor);
        // A fill-colored frame sits one pixel outside the black one; for p.x = 100 it runs from 92
        // to 108.
        g2.drawRect(xMin-1, yMin-1, sDiameter+1, sDiameter+1);
    }

    protected void paintDonut(Graphics2D g2, Point p)
    {
        final int  xMin = getXMin(p);
        final int  yMin = getYMin(p);

        g2.setColor(sOutlineColor);
        g2.drawOval(xMin, yMin, sDiameter - 1, sDiameter - 1);

        g2.setColor(sFillColor);
        // Two fill-colored rings, each inset one more pixel per side, lie between the black outer
        // ring and the black inner ring.
        g2.drawOval(xMin + 1, yMin + 1, sDiameter - 3, sDiameter - 3);
        g2.drawOval(xMin + 2, yMin + 2, sDiameter - 5, sDiameter - 5);

        g2.setColor(sOutlineColor);
        g2.drawOval(xMin + 3, yMin + 3, sDiameter - 7, sDiameter - 7);
    }
    protected void paintDot(Graphics2D g2, Point p)
    {
        final int  xMin = getXMin(p);
        final int  yMin = getYMin(p);

        g2.setColor(sOutlineColor);
        g2.drawOval(xMin, yMin, sDiameter - 1, sDiameter - 1);

        g2.setColor(sFillColor);
        // The fill starts one pixel inside the black outline, so the outline stays visible.
        g2.fillOval(xMin + 1, yMin + 1, sDiameter - 2, sDiameter - 2);
    }

    protected void paintCrosshair(Graphics2D g2, Point p)
    {
        final int  x = p.x;
        final int  y = p.y;

        final int  xMin = getXMin(p);
        final int  yMin = getYMin(p);
        final int  xMax = getXMax(p);
        final int  yMax = getYMax(p);

        g2.setColor(sOutlineColor);
        // Both lines span the full diameter through the centre, for example 93 to 107 when the
        // centre is 100.
        g2.drawLine(xMin, y, xMax, y);
        g2.drawLine(x, yMin, x, yMax);
    }
    protected void paintP(Graphics2D g2, Point p)
    {
        final int  x = p.x;
        final int  y = p.y;

        // No color is set here, so the strokes use whatever color the graphics context already
        // has. They form a P about 5 by 9 pixels around the point.
        g2.drawLine(x - 1, y - 4, x + 1, y - 4);
        g2.drawLine(x - 1, y, x + 1, y);
        g2.drawLine(x - 2, y - 4, x - 2, y + 4);
        g2.drawLine(x + 2, y - 3, x + 2, y - 1);
    }

    public int getXMin(Point p)
    {
        return p.x - getRadius();
    }

    public int getYMin(Point p)
    {
        return p.y - getRadius();
    }

    public int getXMax(Point p)
    {
        return p.x + getRadius();
    }

    public int getYMax(Point p)
    {
        return p.y + getRadius();
    }
}
