/*
 * Computes and draws a triangular arrowhead whose tip sits at the inherited point. Each setter and
 * setPosition stores its value, then calls position(zoom), which rebuilds the base point, the two
 * corner points and the cached path. paint, getBase and addToRectangle only read those cached
 * results, so they reflect the last zoom passed to a setter.
 */
package com.mathworks.bde.elements.lines.terminator;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * The ArrowHead class represents a 2 segment line terminator
 * with an interior angle.  If the terminator is filled an actual
 * triangle is drawn.
 */
public class ArrowHead extends AbstractLineTerminator {

    // Dimensional constants for arrowhead.
    protected int arrowHeadLength = 9;
    /**
     * Each corner is rotated by this many radians to one side of the line direction, so the full
     * opening is twice this value.
     */
    protected double arrowHeadAngle = 0.2;

    private GeneralPath myPath = new GeneralPath();

    //Base point
    private int baseX, baseY;

    //Corner points
    private float x1, y1;
    private float x2, y2;

    public void setArrowHeadLength(int length, float zoom) {
        arrowHeadLength = length;
        position(zoom);
    }

    public int getArrowHeadLength() {
        return arrowHeadLength;
    }

    public void setArrowHeadAngle(double a, float zoom) {
        arrowHeadAngle = a;
        position(zoom);
    }

    public double getArrowHeadAngle() {
        return arrowHeadAngle;
    }

    //-------------- Updates -------------------
    public void setPosition(int x, int y, double angle, float zoom) {
        super.setPosition(x, y, angle, zoom);
        position(zoom);
    }

    protected void position(float zoom) {

        // The head length grows sub-linearly with the zoom factor.
        float length = (float) arrowHeadLength * (float) Math.pow(zoom, 0.7);
        // The base lies one scaled length back from the tip along the angle; for example, tip
        // (100,50), angle 0 and zoom 1 give base (91,50) and corners near (91.18,51.79) and
        // (91.18,48.21).
        baseX = pointX - (int) Math.round(Math.cos(angle) * length);
        baseY = pointY - (int) Math.round(Math.sin(angle) * length);
        // The direction is taken from the rounded base, so the corners line up with the integer
        // base that getBase reports.
        double pointAngle = Math.atan2(pointY - baseY, pointX - baseX);
        x1 = pointX - (float) (Math.cos(pointAngle - arrowHeadAngle) * length);
        y1 = pointY - (float) (Math.sin(pointAngle - arrowHeadAngle) * length);
        x2 = pointX - (float) (Math.cos(pointAngle + arrowHeadAngle) * length);
        y2 = pointY - (float) (Math.sin(pointAngle + arrowHeadAngle) * length);

        // Clearing the path first keeps earlier triangles from piling up across repositions.
        myPath.reset();
        myPath.moveTo(x1, y1);
        myPath.lineTo(pointX, pointY);
        myPath.lineTo(x2, y2);
        myPath.lineTo(x1, y1);
    }

    //-------------- Drawing Methods -------------------
    public void paint(Graphics2D g2) {
        if (isFilled()) {
            g2.fill(myPath);
        } else {
            g2.draw(myPath);
        }
    }

    //-------------- Bound Methods -------------------
    public void getBase(Point p) {
        p.x = baseX;
        p.y = baseY;
    }

    public void addToRectangle(Rectangle r) {
        r.add(pointX, pointY);
        r.add(x1, y1);
        r.add(x2, y2);
    }
}
