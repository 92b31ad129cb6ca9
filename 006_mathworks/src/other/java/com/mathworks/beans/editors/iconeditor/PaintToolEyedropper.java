/*
 * Lets the user pick a color from the icon: a press or drag inside the editor area maps the mouse
 * point to pixmap coordinates and makes that pixel's color index the selected foreground.
 */
package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

class PaintToolEyedropper extends PaintTool {

    PaintToolEyedropper(IconEditorArea area) {
        super(area);
    }

    private void doEyedropperTool(Point areaP) {
        IconEditorArea area = getArea();
        Point imageP = area.areaToPixMap(areaP.x, areaP.y);
        area.setSelectedFG(area.getPixelIndex(imageP.x, imageP.y));
    }

    public void mousePressed(MouseEvent e) {
        if(getArea().inEditorArea(e.getPoint())) {
            doEyedropperTool(e.getPoint());
        }
    }

    /**
     * Each drag event rechecks the bounds, so sampling pauses outside the area and resumes on
     * re-entry.
     */
    public void mouseDragged(MouseEvent e) {
        if(getArea().inEditorArea(e.getPoint())) {
            doEyedropperTool(e.getPoint());
        }
    }
}
