/*
 * A connection point fixed at a free-standing Point instead of on a block edge. When setPoint
 * moves the point, lines registered through attach are told through blockBoundsChanged.
 */
package com.mathworks.bde.elements;

import com.mathworks.bde.elements.lines.Line;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

public class PointConnectionPoint implements ConnectionPoint {
    private Point p;
    private Vector<Line> listeners = new Vector();

    public PointConnectionPoint(final Point _p) {
        p = _p;
    }

    public void getCenterPoint(Point cp) {
        cp.x = p.x;
        cp.y = p.y;
    }

    public double getAttachPoint(Point cp, double theta) {
        getCenterPoint(cp);
        // The incoming angle is returned unchanged, since a bare point has no edge to face.
        return theta;
    }

    public void setPoint(final Point _p) {
        // Lines are notified once while the old point is still in place and again after the new
        // one is set.
        notifyListeners();
        p = _p;
        notifyListeners();
    }

    public Point getCenterPoint() {
        // Returns the stored Point itself, not a copy.
        return p;
    }

    public void detach(final Line l) {
        listeners.remove(l);
    }

    public void attach(final Line l) {
        if (listeners.contains(l) == false) {
            listeners.add(l);
        }
    }

    private void notifyListeners() {
        final Enumeration<Line> e = listeners.elements();
        while (e.hasMoreElements()) {
            final Line l = e.nextElement();
            l.blockBoundsChanged(null);
        }
    }

    public Line createLine(final ConnectionPoint end) {
        return new Line(this, end);
    }
}
