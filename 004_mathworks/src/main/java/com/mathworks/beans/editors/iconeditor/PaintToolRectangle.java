/*
 * Draws a rectangle by dragging: a press inside the editable area puts both corners on one cell,
 * each drag moves the end corner, and release commits the shape. While dragging, the shape lives
 * only in the wet-paint overlay, which paint shows over the pixmap wherever it is not transparent.
 * On release the overlay is cleared and the shape is drawn into the real pixmap, with a foreground
 * edge and a background interior.
 */
package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handle draw rectangle operation.<br>
 * The edge is drawn with the foreground color and the interior is
 * filled with the background color.
 */
class PaintToolRectangle extends PaintTool {
    private Point fStartPoint, fEndPoint;

    PaintToolRectangle(final IconEditorArea area) {
	super(area);
	fStartPoint = null;
	fEndPoint = null;
    }

    // Take care of drawing rectangles
    //----------------------------------------------------------------------------
    private void doRectTool(final Point areaCoords) {
	final Point p = getArea().areaToPixMap(areaCoords.x,
					       areaCoords.y);

	// A null end point means no drag is in progress, so this call starts one with both corners on
	// the pressed cell.
	if (fEndPoint == null) {
	    fStartPoint = new Point(p);
	    fEndPoint = new Point(p);
	} else {
	    if (fEndPoint.equals(p) == false) {
		byte transv =
		    (byte)getArea().getWetPaint().
		    getColorMap().getTransparentPixel();
		// Redrawing the old shape with the transparent index for both edge and fill clears exactly
		// the overlay cells it set, so the pixmap shows through again.
		drawRect(true, transv, transv);

		// Note the new coordinates
		fEndPoint.x = p.x;
		fEndPoint.y = p.y;
	    }
        }

	drawRect(true,
		 getArea().getSelectedFG(),
		 getArea().getSelectedBG());
    }

    private void drawRect(final boolean wet, final byte edge, final byte fill) {
	// What is the top left point?
	final Point topLeft, bottomRight;
	topLeft = new Point(Math.min(fStartPoint.x, fEndPoint.x),
			    Math.min(fStartPoint.y, fEndPoint.y));
	bottomRight = new Point(Math.max(fStartPoint.x,
					 fEndPoint.x),
				Math.max(fStartPoint.y,
					 fEndPoint.y));

	// rw and rh are corner differences, not cell counts: corners at columns 2 and 5 give rw = 3,
	// so the interior is 2 cells wide and starts at column 3.
	final int rw = bottomRight.x - topLeft.x;
	final int rh = bottomRight.y - topLeft.y;

	if (wet) {
	    // Four trips around...
	    getArea().drawWetLine(topLeft.x, topLeft.y,
				  bottomRight.x, topLeft.y,
				  edge, true);
	    getArea().drawWetLine(bottomRight.x, topLeft.y,
				  bottomRight.x, bottomRight.y,
				  edge, true);
	    getArea().drawWetLine(bottomRight.x, bottomRight.y,
				  topLeft.x, bottomRight.y,
				  edge, true);
	    getArea().drawWetLine(topLeft.x, bottomRight.y,
				  topLeft.x, topLeft.y,
				  edge, true);
	    // The fill runs only when at least one cell lies strictly between the edges on both axes;
	    // otherwise the four lines already cover every cell.
	    if (rw > 1 && rh > 1) {
		getArea().fillWetRect(topLeft.x + 1, topLeft.y + 1,
				      rw - 1, rh - 1, fill, true);
	    }
	} else {
	    // Four trips around
	    // topleft-> top right
	    getArea().drawLine(topLeft.x, topLeft.y,
			       bottomRight.x, topLeft.y,
			       edge, true);
            // top right -> bottom right
	    getArea().drawLine(bottomRight.x, topLeft.y,
			       bottomRight.x, bottomRight.y,
			       edge, true);
	    // bottom right -> bottom left
	    getArea().drawLine(bottomRight.x, bottomRight.y,
			       topLeft.x, bottomRight.y,
			       edge, true);
	    // bottom left -> top left
	    getArea().drawLine(topLeft.x, bottomRight.y,
			       topLeft.x, topLeft.y,
			       edge, true);
	    if (rw > 1 && rh > 1) {
		getArea().fillRect(topLeft.x + 1, topLeft.y + 1,
				   rw - 1, rh - 1, fill, true);
	    }
	}
    }

    // ------------------------------------------------------------------------
    // event handlers
    //-------------------------------------------------------------------------
    public void mousePressed(final MouseEvent event) {
	if (getArea().inEditorArea(event.getPoint())) {
	    doRectTool(event.getPoint());
	}
    }

    public void mouseDragged(final MouseEvent event) {
	if (fEndPoint != null) {
	    doRectTool(event.getPoint());
	}
    }

    public void mouseReleased(final MouseEvent event) {
	if (fEndPoint == null) {
	    return;
	}
	doRectTool(event.getPoint());
	// Copy the rectangle to the actual PixMap
	getArea().getWetPaint().clear();
	drawRect(false, getArea().getSelectedFG(), getArea().getSelectedBG());
	fStartPoint = null;
	fEndPoint = null;
    }
}
