/*
 * Paints the unmatched symbol as a donut with a crosshair drawn over it.
 */
package com.mathworks.toolbox.images.cpselect;

import java.awt.Graphics2D;
import java.awt.Point;

class UnmatchedCPSymbol extends CPSymbol
{
    public void paintMySymbol(Graphics2D g2d, Point p)
    {
        paintDonut(g2d, p);
        paintCrosshair(g2d, p);
    }
}
