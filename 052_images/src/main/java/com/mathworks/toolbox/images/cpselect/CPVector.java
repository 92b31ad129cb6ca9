package com.mathworks.toolbox.images.cpselect;

import java.awt.Graphics;
import java.util.Vector;

/**
 * The list of control points displayed as part of the scrollpane.
 */
public class CPVector extends Vector
{
    void paintControlPoints(Graphics g,
                            CPPanel panel)
    {
        // Points are painted in list order, so later points overlap earlier ones. Every element
        // must be a ControlPoint or the cast fails.
        for (int i = 0; i < size(); i++)
        {
            ControlPoint point = (ControlPoint)elementAt(i);
            point.paintComponent(g, panel);
        }
    }


}
