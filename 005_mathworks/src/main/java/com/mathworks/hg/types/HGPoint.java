package com.mathworks.hg.types;

/** A two-element property value (axis limits, a 2-D position): x and y. */
public class HGPoint {
    private final double fX;
    private final double fY;

    public HGPoint(double x, double y) {
        fX = x;
        fY = y;
    }

    public double getX() {
        return fX;
    }

    public double getY() {
        return fY;
    }

    public String toString() {
        return "[" + fX + " " + fY + "]";
    }
}
