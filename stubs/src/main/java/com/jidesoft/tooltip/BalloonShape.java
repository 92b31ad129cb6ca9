package com.jidesoft.tooltip;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;

/*
 * Stand-in for the commercial JIDE class com.jidesoft.tooltip.BalloonShape (not served by any
 * registry). Called members only: the outline of a balloon around content of a given size.
 */
public interface BalloonShape {
    double getEdgeDistance(Point p, BalloonTip balloonTip);

    /** The point of the arrow, for a balloon of this size. */
    Point getHotSpot(Dimension size);

    /** The room the outline and its arrow take around the content. */
    Insets getInsets(Dimension size);

    Shape createOutline(Dimension size, Dimension contentSize);
}
