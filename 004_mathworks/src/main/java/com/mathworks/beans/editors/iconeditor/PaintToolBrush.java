package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handle brush and pencil operations....<br>
 *<br>
 * The basic assumption is that the pencil is a 1x1 brush.<br>
 */
class PaintToolBrush extends PaintTool {
    private int  fMode;
    private Point fLastPoint;
    private byte fColor;

    PaintToolBrush(final IconEditorArea area, final int mode) {
	super(area);
	fMode = mode;
	fLastPoint = null;
    }

    // Take care of plotting brush/pencil
    //----------------------------------------------------------------------------
    private void doPencilTool(final Point areaCoords) {
	final Point p = getArea().areaToPixMap(areaCoords.x,
						       areaCoords.y);

	// if contiguous, draw a line. Otherwise, just plot the point
	if (fLastPoint == null) {
	    // The colour is chosen only at the start of a stroke and kept for every later segment.
	    // Mode 2 toggles: it paints the background colour over a pixel that already has the
	    // foreground colour. Any other mode keeps the previous fColor.
	    switch (fMode) {
	    case 2:
		// if the target already has the foreground color,
		// paint with the background color instead
		byte candidate = getArea().getPixelIndex(p.x, p.y);
		byte foreground = getArea().getSelectedFG();
		if (candidate == foreground) {
		    fColor = getArea().getSelectedBG();
		} else {
		    fColor = getArea().getSelectedFG();
		} break;
	    case 3:
		fColor = getArea().getSelectedFG();
		break;
	    case 4:
		fColor = getArea().getSelectedBG();
		break;
	    default: break;
	    }
	    getArea().setPixel(p.x, p.y, fColor, true);
	} else {
	    // If the cell has not changed, nothing is drawn and no repaint is requested.
	    if (fLastPoint.equals(p) == false) {
		getArea().drawLine(fLastPoint.x, fLastPoint.y, p.x, p.y,
				   fColor,
				   true);
	    }
	}

	// keep tabs on where the pencil has been...
	fLastPoint = p;
    }

    // ------------------------------------------------------------------------
    // event handlers
    //-------------------------------------------------------------------------
    public void mousePressed(final MouseEvent event) {
	if (getArea().inEditorArea(event.getPoint())) {
	    doPencilTool(event.getPoint());
	}
    }

    // Dragging continues the stroke from the last point
    public void mouseDragged(final MouseEvent event) {
	// After a press outside the area fLastPoint is null, and no stroke is started.
	if (fLastPoint != null) {
	    doPencilTool(event.getPoint());
	}
    }

    public void mouseReleased(final MouseEvent event) {
	if (fLastPoint != null) {
	    doPencilTool(event.getPoint());
	}
	// Reset so the next press starts a new stroke and picks its colour again.
	fLastPoint = null;
    }
}
