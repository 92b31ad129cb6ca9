/*
 * Picks a color from the icon: on a press or drag inside the editable area, the cell under the
 * mouse is read and its color index becomes the selected foreground. No state is kept between
 * events.
 */
package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

class PaintToolEyedropper extends PaintTool {

    PaintToolEyedropper(final IconEditorArea area) {
	super(area);
    }

    // Take care of the eyedropper.
    //----------------------------------------------------------------------------
    private void doEyedropperTool(final Point areaCoords) {
	final IconEditorArea area = getArea();
	final Point p = area.areaToPixMap(areaCoords.x,
					 areaCoords.y);
	final byte c = area.getPixelIndex(p.x, p.y);

	area.setSelectedFG(c);
    }

    // ------------------------------------------------------------------------
    // events
    //-------------------------------------------------------------------------
    public void mousePressed(final MouseEvent event) {
	if (getArea().inEditorArea(event.getPoint())) {
	    doEyedropperTool(event.getPoint());
	}
    }

    /**
     * Unlike the brush, each drag event rechecks the area, so dragging outside the grid leaves the
     * foreground unchanged.
     */
    public void mouseDragged(final MouseEvent event) {
	if (getArea().inEditorArea(event.getPoint())) {
	    doEyedropperTool(event.getPoint());
	}
    }
}
