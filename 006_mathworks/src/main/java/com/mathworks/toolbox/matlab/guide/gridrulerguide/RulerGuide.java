package com.mathworks.toolbox.matlab.guide.gridrulerguide;

/**
 * A guide line on the layout area, dragged out of a ruler: orientation 0 is a vertical line at x =
 * location, any other a horizontal line at y = location.
 */
public class RulerGuide
{
    private int fLocation;
    private final int fOrientation;

    public RulerGuide(int location, int orientation)
    {
        fLocation = location;
        fOrientation = orientation;
    }

    public int getLocation()
    {
        return fLocation;
    }

    public void setLocation(int location)
    {
        fLocation = location;
    }

    public int getOrientation()
    {
        return fOrientation;
    }
}
