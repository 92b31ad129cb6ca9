package com.mathworks.hg.types;

import java.awt.Color;

/**
 * A graphics object's colour property as the engine hands it to Java: red, green and blue in 0..1.
 */
public class HGColor {
    private final double fRed;
    private final double fGreen;
    private final double fBlue;

    public HGColor(double red, double green, double blue) {
        fRed = red;
        fGreen = green;
        fBlue = blue;
    }

    public double getRed() {
        return fRed;
    }

    public double getGreen() {
        return fGreen;
    }

    public double getBlue() {
        return fBlue;
    }

    /** The AWT colour of the value; null for null. */
    public static Color getColor(HGColor color) {
        if (color == null)
            return null;
        return new Color((float) color.fRed, (float) color.fGreen, (float) color.fBlue);
    }

    public boolean equals(Object o) {
        if (!(o instanceof HGColor))
            return false;
        HGColor c = (HGColor) o;
        return c.fRed == fRed && c.fGreen == fGreen && c.fBlue == fBlue;
    }

    public int hashCode() {
        return Double.hashCode(fRed) * 31 * 31 + Double.hashCode(fGreen) * 31 + Double.hashCode(fBlue);
    }

    public String toString() {
        return "[" + fRed + " " + fGreen + " " + fBlue + "]";
    }
}
