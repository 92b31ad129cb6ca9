package com.mathworks.beans.editors.iconeditor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Paint bucket tool.<br><br>
 *
 * This class implements a scanline based, non-recursive floodfill
 * algorithm. Pending segments are kept on an explicit stack on the
 * heap, which is limited to a fixed number of entries.<br><br>
 */
class PaintToolPaintBucket extends PaintTool {
    private static final int Y = 0;
    private static final int XL = 1;
    private static final int XR = 2;
    private static final int DY = 3;

    /**
     * Cap on pending segments. push drops segments beyond it without an error, so a region that
     * needs more pending segments is only partly filled.
     */
    private static final int MAX = 10000;

    private Segment[] fStack;
    private int fStackPointer;

    PaintToolPaintBucket(final IconEditorArea area) {
	super(area);
	fStack = new Segment[MAX];
	fStackPointer = 0;
    }

    private void push(final int y, final int xl, final int xr, final int dy) {
	// save this segment on the stack
	// for subsequent handling


	final int predictedY = y + dy;
	final int height = getArea().getPixMap().getSize().height;

	// the following protects the stack from overflow without raising
	// an exception.
	if (fStackPointer >= MAX) {
	    return;
	}

	// skip segments whose next row lies outside the pixmap
	if (predictedY < 0 || predictedY >= height) {
	    return;
	}

	fStack[fStackPointer++] = new Segment(y, xl, xr, dy);
    }

    private Segment pop() {
	// move the segment to the row it points at
	final Segment segment = fStack[--fStackPointer];

	segment.y += segment.dy;
	return segment;
    }

    private synchronized void doPaintBucketTool(final Point areaPoint) {
	// what editor area?
	final IconEditorArea area = getArea();
	// What is the pixmap?
	final Dimension d = area.getPixMap().getSize();
        // get the paint color...
        final byte fillValue = area.getSelectedFG();
	final Point p = area.areaToPixMap(areaPoint.x, areaPoint.y);
        final int x = p.x;
        int y = p.y;

        // get the color of the thing we're going to paint....
        final byte interiorValue = area.getPixelIndex(x, y);

        // if that's the same as the fill color, all done!
        if (interiorValue == fillValue) {
	    // This check is needed for termination: otherwise filled pixels would still match oldValue
	    // and be found again.
	    return;
	}

        // Each stacked segment holds a row y, a span xl .. xr on the
        // row it came from, and the direction dy of the row that still
        // has to be examined. Popping a segment moves it to that row,
        // which is then filled and its neighbouring spans are pushed.
        int xl = 0;
        int xr = 0;

        // Set the rules by which the pixels are changed
        byte oldValue = interiorValue;

	// The two priming pushes land on rows y + 1 and y. The second is popped first and fills the
	// seed row. A seed on the bottom row drops the first push.
	int scan;				// scan position of interest on line

	// Prime the floodfiller by pushing this on the stack
	push(y, x, x, 1);
	// <-- start searching one below
        push(y + 1, x, x, -1);

        // If the stack is empty, you're done.
        while (fStackPointer > 0) {
	    Segment s = pop();
	    y = s.y;
	    xl = s.xl;
	    xr = s.xr;
	    // line direction
	    final int dy = s.dy;
	    scan = xl;

	    // fill to the left, starting at xl
	    while (scan >= 0) {
		if (area.getPixelIndex(scan, y) != oldValue) {
		    break;
		}

		area.setPixel(scan--, y,
			      fillValue, false);
	    }

	    // start of the span currently being filled
	    int start;
	    // true if nothing was filled to the left of xl
	    boolean skipped;

	    // scan >= xl means the pixel at xl was not interior, so nothing was filled to its left.
	    if (scan >= xl) {
		// skip ahead to the next interior pixel within xl .. xr
		while (++scan <= xr) {
		    if (area.getPixelIndex(scan, y)
			== oldValue) {
			break;
		    }
		}

		start = scan;
		skipped = true;
	    } else {
		// Step back onto the leftmost filled pixel.
		scan++;
		start = scan;

		// the span leaked past xl: look back in the other direction
		if (start < xl) {
		    push(y, start, xl - 1, -dy);
		}

		// xl itself is already filled.
		scan = xl + 1;
		skipped = false;
	    }

	    if (!skipped || scan <= xr) {
		while (true) {
		    // fill to the right
		    while (scan < d.width) {
			if (area.getPixelIndex(scan, y) != oldValue) {
			    break;
			}

			area.setPixel(scan++, y, fillValue, false);
		    }

		    // The filled span is continued in direction dy.
		    push(y, start, scan - 1, dy);

		    // the span leaked past xr: look back in the other direction
		    if (scan > xr + 1) {
			push(y, xr + 1, scan - 1, -dy);
		    }

		    // Skip the pixel that stopped the fill.
		    scan++;

		    // skip ahead to the next interior pixel within xl .. xr
		    while (scan <= xr) {
			if (area.getPixelIndex(scan, y) == oldValue) {
			    break;
			}

			scan++;
		    }

		    start = scan;

		    if (scan > xr) {
			break;
		    }
		} // end while look at adjacent segments.
	    }
        } // end while more segments on the stack to evaluate

	// update the pixmap
        area.getPixMap().newPixels();
	// Pixels were set with repaint false, so the pixmap and both views are updated once here.
	area.getPreview().repaint();
	area.repaint();
    }


    // ------------------------------------------------------------------------
    // event handlers
    //-------------------------------------------------------------------------
    public void mousePressed(final MouseEvent event) {
	if (getArea().inEditorArea(event.getPoint())) {
	    doPaintBucketTool(event.getPoint());
	}
    }
}
