package com.mathworks.hg.uij;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line strip through the points of a PointArray (all of them, or those from one index to
 * another), closed into a loop if asked. A section that continues a strip drawn in sections is
 * not closed, as only the whole strip is.
 */
public class PointArrayShape implements Shape {
    private final GeneralPath fPath = new GeneralPath();

    public PointArrayShape(PointArray points, boolean loop) {
        this(points, 0, points.size() - 1, loop, false);
    }

    public PointArrayShape(PointArray points, long from, long to, boolean loop, boolean continued) {
        long last = Math.min(to, points.size() - 1L);
        if (from <= last) {
            fPath.moveTo(points.getX(from), points.getY(from));
            for (long i = from + 1; i <= last; i++)
                fPath.lineTo(points.getX(i), points.getY(i));
            if (loop && !continued && from == 0 && last == points.size() - 1L)
                fPath.closePath();
        }
    }

    public Rectangle getBounds() {
        return fPath.getBounds();
    }

    public Rectangle2D getBounds2D() {
        return fPath.getBounds2D();
    }

    public boolean contains(double x, double y) {
        return fPath.contains(x, y);
    }

    public boolean contains(Point2D p) {
        return fPath.contains(p);
    }

    public boolean intersects(double x, double y, double w, double h) {
        return fPath.intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        return fPath.intersects(r);
    }

    public boolean contains(double x, double y, double w, double h) {
        return fPath.contains(x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
        return fPath.contains(r);
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return fPath.getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return fPath.getPathIterator(at, flatness);
    }
}
