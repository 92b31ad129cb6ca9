package com.mathworks.hg.peer;

import com.mathworks.hg.types.HGRectangle;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * A position with its units, as a graphics object's Position and Units properties hold it, and the
 * conversions between units. The index of a unit is its place in UNITS. Normalized units are
 * fractions of a reference size given in pixels; characters are CHAR_WIDTH x CHAR_HEIGHT pixels.
 * Positions count from the lower-left corner, pixels from 1.
 */
public class UnitPos {
    public static final String[] UNITS = { "inches", "centimeters", "normalized", "points", "pixels", "characters" };

    private static final int INCHES = 0, CENTIMETERS = 1, NORMALIZED = 2, POINTS = 3, PIXELS = 4, CHARACTERS = 5;
    private static final double CHAR_WIDTH = 5, CHAR_HEIGHT = 13;

    private int fUnits;
    private HGRectangle fPosition;

    public UnitPos(int units, HGRectangle position) {
        fUnits = units;
        fPosition = position;
    }

    public static int unitsToInt(String units) {
        for (int i = 0; i < UNITS.length; i++)
            if (UNITS[i].equalsIgnoreCase(units))
                return i;
        throw new IllegalArgumentException("Unknown units: " + units);
    }

    public static String unitsToString(int units) {
        return UNITS[units];
    }

    static double pixelsPerInch() {
        return GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /** How many pixels one unit is, along the width (horizontal) or the height. */
    private static double pixelsPer(int units, Dimension ref, boolean horizontal) {
        switch (units) {
        case INCHES: return pixelsPerInch();
        case CENTIMETERS: return pixelsPerInch() / 2.54;
        case POINTS: return pixelsPerInch() / 72;
        case PIXELS: return 1;
        case CHARACTERS: return horizontal ? CHAR_WIDTH : CHAR_HEIGHT;
        case NORMALIZED: return horizontal ? ref.width : ref.height;
        default: throw new IllegalArgumentException("Unknown units: " + units);
        }
    }

    /** Converts a position from one unit to another; ref is the reference (parent) size in pixels. */
    public static HGRectangle convertPosition(HGRectangle pos, int fromUnits, int toUnits, Dimension ref) {
        if (fromUnits == toUnits)
            return new HGRectangle(pos.getX(), pos.getY(), pos.getWidth(), pos.getHeight());
        double fx = pixelsPer(fromUnits, ref, true) / pixelsPer(toUnits, ref, true);
        double fy = pixelsPer(fromUnits, ref, false) / pixelsPer(toUnits, ref, false);
        // pixel positions count from 1, the others from 0
        double x = pos.getX() - (fromUnits == PIXELS ? 1 : 0);
        double y = pos.getY() - (fromUnits == PIXELS ? 1 : 0);
        x *= fx;
        y *= fy;
        if (toUnits == PIXELS) {
            x += 1;
            y += 1;
        }
        return new HGRectangle(x, y, pos.getWidth() * fx, pos.getHeight() * fy);
    }

    /** The AWT bounds (origin top-left) of a pixel position inside a parent of the given size. */
    public static Rectangle pixelPositionToBounds(HGRectangle pos, Dimension parent) {
        int x = (int) Math.round(pos.getX() - 1);
        int w = (int) Math.round(pos.getWidth());
        int h = (int) Math.round(pos.getHeight());
        int y = parent.height - (int) Math.round(pos.getY() - 1) - h;
        return new Rectangle(x, y, w, h);
    }

    public int getUnits() {
        return fUnits;
    }

    /** Changes the units, converting the position so that it stays where it was. */
    public void setUnits(int units, Dimension ref) {
        fPosition = convertPosition(fPosition, fUnits, units, ref);
        fUnits = units;
    }

    public HGRectangle getPosition(int units, Dimension ref) {
        return convertPosition(fPosition, fUnits, units, ref);
    }

    public double[] getDoublePosition() {
        return new double[] { fPosition.getX(), fPosition.getY(), fPosition.getWidth(), fPosition.getHeight() };
    }

    public void setPosition(double[] pos) {
        fPosition = new HGRectangle(pos[0], pos[1], pos[2], pos[3]);
    }

    /** The engine hands a position as a one-row matrix. */
    public void setPosition(double[][] pos) {
        setPosition(pos[0]);
    }

    public Rectangle getBounds(Dimension parent) {
        return pixelPositionToBounds(getPosition(PIXELS, parent), parent);
    }
}
