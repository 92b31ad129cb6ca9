package com.mathworks.beans.editors.iconeditor;

/**
 * A span xl .. xr of row y that the paint bucket still has to follow in direction dy.
 */
class Segment
{
    int y;
    int xl;
    int xr;
    int dy;

    Segment(int y, int xl, int xr, int dy)
    {
        this.y = y;
        this.xl = xl;
        this.xr = xr;
        this.dy = dy;
    }
}
