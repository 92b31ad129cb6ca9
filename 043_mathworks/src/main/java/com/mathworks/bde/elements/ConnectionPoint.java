/*
 * Defines a point where a line can end: it gives a center point and attach angle, tracks attached
 * lines and creates lines.
 */
package com.mathworks.bde.elements;

import com.mathworks.bde.elements.lines.Line;

import java.awt.Point;

public interface ConnectionPoint {
    public void getCenterPoint(Point p);
    public Point getCenterPoint();
    public double getAttachPoint(Point p, double theta);
    public void detach(final Line l);
    public void attach(final Line l);
    public Line createLine(final ConnectionPoint end);
}
