package com.mathworks.beans.editors.iconeditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Base for the mouse-driven tools. The constructor registers the tool on the area at once, so a
 * tool must be disposed before it is replaced, or it keeps reacting to the mouse.
 */
abstract class PaintTool extends MouseAdapter implements MouseMotionListener {

    private IconEditorArea fArea;

    PaintTool(final IconEditorArea area) {
	super();
	fArea = area;
	fArea.addMouseListener(this);
	fArea.addMouseMotionListener(this);
    }

    void dispose() {
	fArea.removeMouseListener(this);
	fArea.removeMouseMotionListener(this);
    }

    IconEditorArea getArea() {
	return fArea;
    }

    // This is defined as a null operation here
    // and it overriden by tools such as the brush tool
    // which needs it.
    public void mouseDragged(final MouseEvent e) {
    }

    // This is defined as a null operation here
    // and it overriden by tools which need it.
    public void mouseMoved(final MouseEvent event) {
    }

    /**
     * Numbers 2 to 4 share the brush, which keeps the number as its mode. Any other number yields
     * null.
     */
    static PaintTool newPaintTool(final int tool, final IconEditorArea area) {
	PaintTool pt = null;

	switch (tool) {
	case 2:
	case 3:
	case 4:
	    pt = new PaintToolBrush(area, tool);
	    break;
	case 5:
	    pt = new PaintToolEyedropper(area);
	    break;
	case 6:
	    pt = new PaintToolPaintBucket(area);
	    break;
	case 8:
	    pt = new PaintToolLine(area);
	    break;
	case 9:
	    pt = new PaintToolRectangle(area);
	    break;
	default:
	    break;
	}

	return pt;
    }
}
