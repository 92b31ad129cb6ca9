package com.mathworks.toolbox.images;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle with a cross-hair, a thin white line with width 1 outside that and
 * a black line of width 1 outside that.
 */
public class DrawableRect {
    /* The thickness of all the strokes. */
    private static final int STROKE_THICKNESS = 1;
    /* The Stroke used to draw the rectangles. */
    private static final Stroke RECT_STROKE = new BasicStroke(STROKE_THICKNESS);
    /* The length of the cross-hair lines. */
    final static float XHAIR_LENGTH = 15F;
    /* A rectangle's longest side must be at least this long, in screen units, for
       it not to count as tiny. */
    private static final int XHAIR_MIN_RECT_SIDE = 10;
    /* The number of white cross-hair guide lines. */
    private static final int NUM_WHITE_LINES = 4;
    /* The number of black cross-hair guide lines. */
    private static final int NUM_BLACK_LINES = 8;

    /**
     * The white cross-hair guide lines.
     * Indices: [0] top, [1] bottom, [2] left, [3] right.
     */
    private static Line2D[] whiteXHairLines = new Line2D[NUM_WHITE_LINES];

    /**
     * The black guide lines.
     * Indices:[0 - 1] The top line (screen).  [2 - 3] The bottom line.
     *         [4 - 5] The left line.  [6 - 7] The right line.
     */
    private static Line2D[] blackXHairLines = new Line2D[NUM_BLACK_LINES];

    /**
     * Draws a white outline at the bounds shrunk by one, then a black outline one unit outside it.
     * For example, bounds (10,10,50,30) give white (10,10,49,29) and black (9,9,51,31).
     */
    static void draw(Rectangle2D rectBounds, Graphics2D g) {
        final Rectangle2D rectInside = findRectInside(rectBounds);
	g.setPaint(Color.white);
	g.setStroke(RECT_STROKE);
	g.draw( rectInside );
	// rectOutside surrounds rectInside by one screen unit all the way around.
	final Rectangle2D rectOutside = findRectOutside(rectInside);
	g.setPaint(Color.black);
	g.setStroke(RECT_STROKE);
	g.draw( rectOutside );
    }

    /**
     * Cross-hairs start at the black outline's edges. The line arrays are static and shared, and
     * every call overwrites them, so calls from several threads must not overlap.
     */
    static void drawRectWithXHair(Rectangle2D rectBounds, Graphics2D g){
	draw(rectBounds, g);
	final Rectangle2D innerRect
	    = findRectInside(rectBounds),
	    outerRect = findRectOutside(innerRect);
        // Must run before both drawXHairLines calls, which draw whatever the static arrays hold.
        // Before the first call the arrays hold nulls.
        setXHairLines(outerRect);
        g.setPaint(Color.white);
        g.setStroke(RECT_STROKE);
        // cross-hair lines - white
        drawXHairLines(g, whiteXHairLines);
        g.setPaint(Color.black);
        g.setStroke(RECT_STROKE);
        // cross-hair lines - black
        drawXHairLines(g, blackXHairLines);
    }

    /**
     * Set the cross-hair guide lines corresponding to a specified
     * rectangle.
     * @param rect the rectangle.
     */
    private static void setXHairLines(Rectangle2D rect) {
	/*
	 * Use these two points as endpoints for computing all the guide lines.
	 */
	Point2D p1 = new Point2D.Double(0.0, 0.0);
	Point2D p2 = new Point2D.Double(0.0, 0.0);
	/*
	 * Similarly, use these two for the second line.
	 */
	Point2D p3 = new Point2D.Double(0.0, 0.0);
	Point2D p4 = new Point2D.Double(0.0, 0.0);
	final double xCenter = rect.getX() + (rect.getWidth() / 2);
	final double yCenter = rect.getY() + (rect.getHeight() / 2);
	final double top = rect.getY();
	final double bottom = rect.getY() + rect.getHeight();
	final double left = rect.getX();
	final double right = rect.getX() + rect.getWidth();
	/* Find the top white line endpoints.*/
	p1.setLocation(xCenter, top);
	p2.setLocation(xCenter, top - XHAIR_LENGTH);
	// Line2D.Double copies the point coordinates, so reusing p1 to p4 leaves the lines already
	// stored unchanged.
	whiteXHairLines[0] = new Line2D.Double(p1, p2);

	/* Find the top black line endpoints.*/
	p1.setLocation(xCenter - 1.0, top);
	p2.setLocation(xCenter - 1.0, top - XHAIR_LENGTH);
	p3.setLocation(xCenter + 1.0, top);
	p4.setLocation(xCenter + 1.0, top - XHAIR_LENGTH);
	blackXHairLines[0] = new Line2D.Double(p1, p2);
	blackXHairLines[1] = new Line2D.Double(p3, p4);
	/* Find the bottom white line endpoints. */
	p1.setLocation(xCenter, bottom);
	p2.setLocation(xCenter, bottom + XHAIR_LENGTH);
	whiteXHairLines[1] = new Line2D.Double(p1, p2);

	/* Find the bottom black line endpoints. */
	p1.setLocation(xCenter - 1.0, bottom);
	p2.setLocation(xCenter - 1.0, bottom + XHAIR_LENGTH);
	p3.setLocation(xCenter + 1.0, bottom);
	p4.setLocation(xCenter + 1.0, bottom + XHAIR_LENGTH);
	blackXHairLines[2] = new Line2D.Double(p1, p2);
	blackXHairLines[3] = new Line2D.Double(p3, p4);

	/* Find the left white line endpoints. */
	p1.setLocation(left, yCenter);
	p2.setLocation(left - XHAIR_LENGTH, yCenter);
	whiteXHairLines[2] = new Line2D.Double(p1, p2);
	/* Find the left black line endpoints.*/
	p1.setLocation(left, yCenter - 1.0);
	p2.setLocation(left - XHAIR_LENGTH, yCenter - 1.0);
	p3.setLocation(left, yCenter + 1.0);
	p4.setLocation(left - XHAIR_LENGTH, yCenter + 1.0);
	blackXHairLines[4] = new Line2D.Double(p1, p2);
	blackXHairLines[5] = new Line2D.Double(p3, p4);
	/* Find the right white line endpoints. */
	p1.setLocation(right, yCenter);
	p2.setLocation(right + XHAIR_LENGTH, yCenter);
	whiteXHairLines[3] = new Line2D.Double(p1, p2);
	/* Find the right black line endpoints. */
	p1.setLocation(right, yCenter - 1.0);
	p2.setLocation(right + XHAIR_LENGTH, yCenter - 1.0);
	p3.setLocation(right, yCenter + 1.0);
	p4.setLocation(right + XHAIR_LENGTH, yCenter + 1.0);
	blackXHairLines[6] = new Line2D.Double(p1, p2);
	blackXHairLines[7] = new Line2D.Double(p3, p4);
    }

    /**
     * @param linesToBeDrawn the array of lines to be drawn.
     * @param g the Graphics2D object in use.
     */
    private static void drawXHairLines(Graphics2D g, Line2D[] linesToBeDrawn) {
	// Every slot is drawn, so each one must have been filled.
	for (int i = 0; i < linesToBeDrawn.length; i++) {
	    g.draw(linesToBeDrawn[i]);
	}
    }
    /**
     *@param rect the Rectangle to be tested
     *@return true if the rectangle is smaller than the minimum size that
     *                allows a clear-looking cross-hair; false otherwise.
    */
    static boolean isRectTiny(Rectangle2D rect) {
        // Tiny only when both sides are under 10. For example, 12 by 5 is not tiny.
        if ((rect.getWidth() < XHAIR_MIN_RECT_SIDE)
                && (rect.getHeight() < XHAIR_MIN_RECT_SIDE)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Find the white rectangle.
     * @param rect the rectangle bounds.
     * @return the white rectangle.
     */
    private static Rectangle2D findRectInside(Rectangle2D rect) {
        // Width and height lose one because a stroked outline reaches one unit past the
        // rectangle's width and height. The white outline then stays within the given bounds.
        return new Rectangle2D.Double(rect.getX(),
                rect.getY(),
                (rect.getWidth() - 1),
                (rect.getHeight() - 1));
    }
    /**
     * Find the rectangle one screen unit outside a given rectangle
     * all the way around.
     * @param rect the inner rectangle.
     * @return the surrounding rectangle.
     */
    private static Rectangle2D findRectOutside(Rectangle2D rect) {
        return new Rectangle2D.Double((rect.getX() - 1),
                (rect.getY() - 1),
                (rect.getWidth() + 2),
                (rect.getHeight() + 2));
    }

    /**
     * Find the bounding box around the cross-hair lines drawn outside
     * a given rectangle.
     * @param contextRect the rectangle bounds.
     * @return the cross-hair bounding box.
     */
    static Rectangle2D findXHairBoundingBox(Rectangle2D contextRect) {
        Rectangle2D outerRect = findRectOutside(contextRect);
        // Starts from the outline of the given rectangle itself, then grows by the cross-hair
        // length on every side. For example, (10,10,50,30) gives outline (9,9,52,32) and box
        // (-6,-6,82,62).
        return new Rectangle2D.Double(outerRect.getX() - XHAIR_LENGTH,
                                      outerRect.getY() - XHAIR_LENGTH,
                                      outerRect.getWidth() + (2 * XHAIR_LENGTH),
                                      outerRect.getHeight() + (2 * XHAIR_LENGTH));
    } // findXHairBoundingBox
} // class DrawableRect
