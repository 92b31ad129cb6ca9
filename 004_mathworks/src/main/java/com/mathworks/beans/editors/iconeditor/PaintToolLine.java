package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handle Line drawing operations.<br><br>
 *
 * While the mouse is dragged, the line is drawn in the overlay
 * ("wet paint") PixMap. Each time the end point moves, the previous
 * line is erased from the overlay with the transparent pixel before
 * the new one is drawn. On release the line is copied to the actual
 * PixMap.
 */
class PaintToolLine extends PaintTool {
    private Point fStartPoint, fEndPoint;
    private byte fColor;

    PaintToolLine(final IconEditorArea area) {
	super(area);
	fStartPoint = null;
	fEndPoint = null;
    }

    private void doLineTool(final Point areaCoords) {
	final Point p = getArea().areaToPixMap(areaCoords.x,
						       areaCoords.y);


	// see if this is the first trial or a subsequent one.
	if (fEndPoint == null) {
	    // The colour is fixed at the first point for the whole drag.
	    fColor = getArea().getSelectedFG();
	    fStartPoint = new Point(p);
	    fEndPoint = new Point(p);
	    getArea().drawWetLine(fStartPoint.x, fStartPoint.y,
				   fEndPoint.x, fEndPoint.y,
				   fColor,
				   true);
	} else {
	    if (fEndPoint.equals(p) == false) {
		    // The previous line is erased from the overlay with the transparent index before the
		    // end point moves. Without this, every drag position would leave a trace.
		    byte transv =
			(byte)getArea().getWetPaint().
			getColorMap().getTransparentPixel();
		    getArea().
			drawWetLine(fStartPoint.x, fStartPoint.y,
				    fEndPoint.x, fEndPoint.y,
				    transv,
				    true);
		    // Note the new coordinates
		    fEndPoint.x = p.x;
		    fEndPoint.y = p.y;
            }
	}

	// The line is redrawn even when the end point did not move, for example on a release at the
	// last drag position.
	getArea().drawWetLine(fStartPoint.x, fStartPoint.y,
				   fEndPoint.x, fEndPoint.y,
				   fColor,
				   true);
    }

    // ------------------------------------------------------------------------
    // event handlers
    //-------------------------------------------------------------------------
    public void mousePressed(final MouseEvent event) {
	if (getArea().inEditorArea(event.getPoint())) {
	    doLineTool(event.getPoint());
	}
    }

    public void mouseDragged(final MouseEvent event) {
	if (fEndPoint != null) {
	    doLineTool(event.getPoint());
	}
    }

    public void mouseReleased(final MouseEvent event) {
	if (fEndPoint == null) {
	    return;
	}
	doLineTool(event.getPoint());
	// Copy the line to the actual PixMap
	getArea().getWetPaint().clear();
	// The overlay is cleared first so the committed line is not hidden under wet paint. The end
	// points come from the final doLineTool call above.
	getArea().drawLine(fStartPoint.x, fStartPoint.y,
				fEndPoint.x, fEndPoint.y,
				fColor,
				true);
	// A null end point makes the next press start a new line.
	fStartPoint = null;
	fEndPoint = null;
    }
}
