package com.mathworks.bde.elements.lines.terminator;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * This abstract class represents an object that is
 * on the end of a line.  It keeps track of the tip point
 * of the line terminator, its angle (expected in radians)
 * and whether it is drawn filled.
 *
 * See ArrowHead for an example of subclassing.
 */
public abstract class AbstractLineTerminator {

    public static final Stroke STROKE = new BasicStroke(1);

    protected int pointX;
    protected int pointY;
    protected double angle;
    private boolean filled = true;

    public abstract void paint(Graphics2D g2);

    /**
     * Writes into the caller's Point instead of returning a new one, so one Point can be reused
     * across calls.
     */
    public abstract void getBase(Point p);

    public abstract void addToRectangle(Rectangle r);

    /**
     * The zoom argument is unused here. ArrowHead overrides this method to rebuild its shape once
     * the tip and angle are stored.
     */
    public void setPosition(int x, int y, double newAngle, float zoom) {
        pointX = x;
        pointY = y;
        angle = newAngle;
    }

    public void setFilled(boolean flag) {
        filled = flag;
    }

    public boolean isFilled() {
        return filled;
    }
}
