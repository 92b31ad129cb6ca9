/*
 * Paints the predicted symbol as a dot, then calls paintP over it in the shared outline color.
 */
package com.mathworks.toolbox.images.cpselect;

import java.awt.Graphics2D;
import java.awt.Point;

class PredictedCPSymbol extends CPSymbol
{
    public void paintMySymbol(Graphics2D g2d, Point p)
    {
        paintDot(g2d, p);
        g2d.setColor(sOutlineColor);
        paintP(g2d, p);
    }
}
