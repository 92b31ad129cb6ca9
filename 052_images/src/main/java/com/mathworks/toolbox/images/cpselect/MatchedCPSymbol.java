/*
 * Paints the matched symbol as a dot with a crosshair drawn over it.
 */
package com.mathworks.toolbox.images.cpselect;

import java.awt.Graphics2D;
import java.awt.Point;

class MatchedCPSymbol extends CPSymbol
{
    public void paintMySymbol(Graphics2D g2d, Point p)
    {
        paintDot(g2d, p);
        paintCrosshair(g2d, p);
    }
}
