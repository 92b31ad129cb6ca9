package com.mathworks.hg.types;

import java.awt.Color;

/**
 * A surface or patch colour property (FaceColor, EdgeColor, MarkerFaceColor...): either a colour
 * (style -1) or one of the named styles 0 none, 1 flat, 2 interp, 3 texturemap, 4 auto. The
 * indirect flag is the engine's and is kept as given.
 */
public class HGMeshColor {
    private final double fRed;
    private final double fGreen;
    private final double fBlue;
    private final int fStyle;
    private final int fIndirect;

    /** A colour value. */
    public HGMeshColor(double red, double green, double blue, int indirect) {
        fRed = red;
        fGreen = green;
        fBlue = blue;
        fStyle = -1;
        fIndirect = indirect;
    }

    /** A named style. */
    public HGMeshColor(int style, int indirect) {
        this(0, 0, 0, indirect, style);
    }

    private HGMeshColor(double red, double green, double blue, int indirect, int style) {
        fRed = red;
        fGreen = green;
        fBlue = blue;
        fStyle = style;
        fIndirect = indirect;
    }

    public int getStyle() {
        return fStyle;
    }

    public int getIndirect() {
        return fIndirect;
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

    /** The AWT colour of a colour value; null for null or a named style. */
    public static Color getColor(HGMeshColor color) {
        if (color == null || color.fStyle != -1)
            return null;
        return new Color((float) color.fRed, (float) color.fGreen, (float) color.fBlue);
    }

    public boolean equals(Object o) {
        if (!(o instanceof HGMeshColor))
            return false;
        HGMeshColor c = (HGMeshColor) o;
        return c.fStyle == fStyle && c.fIndirect == fIndirect && c.fRed == fRed && c.fGreen == fGreen
                && c.fBlue == fBlue;
    }

    public int hashCode() {
        return fStyle * 31 + (int) (fRed * 255) * 961 + (int) (fGreen * 255) * 31 + (int) (fBlue * 255);
    }

    public String toString() {
        switch (fStyle) {
            case 0: return "none";
            case 1: return "flat";
            case 2: return "interp";
            case 3: return "texturemap";
            case 4: return "auto";
            default: return "[" + fRed + " " + fGreen + " " + fBlue + "]";
        }
    }
}
