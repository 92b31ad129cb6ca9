package com.mathworks.hg.types;

/**
 * A graphics object's position rectangle as the engine holds it: x and y of the lower-left
 * corner, width and height, in whatever units the owner's Units property names.
 */
public class HGRectangle {
    private double fX;
    private double fY;
    private double fWidth;
    private double fHeight;

    public HGRectangle() {
    }

    public HGRectangle(double x, double y, double width, double height) {
        fX = x;
        fY = y;
        fWidth = width;
        fHeight = height;
    }

    public double getX() {
        return fX;
    }

    public double getY() {
        return fY;
    }

    public double getWidth() {
        return fWidth;
    }

    public double getHeight() {
        return fHeight;
    }

    public String toString() {
        return "[" + fX + " " + fY + " " + fWidth + " " + fHeight + "]";
    }
}
