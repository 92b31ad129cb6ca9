package com.mathworks.hg.types;

/** A three-element property value (a 3-D point or position): x, y and z. */
public class HGPoint3 {
    private final double fX;
    private final double fY;
    private final double fZ;

    public HGPoint3(double x, double y, double z) {
        fX = x;
        fY = y;
        fZ = z;
    }

    public double getX() {
        return fX;
    }

    public double getY() {
        return fY;
    }

    public double getZ() {
        return fZ;
    }

    public String toString() {
        return "[" + fX + " " + fY + " " + fZ + "]";
    }
}
