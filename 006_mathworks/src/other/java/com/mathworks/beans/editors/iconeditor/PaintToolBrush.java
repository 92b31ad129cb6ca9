package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The drawing tool handles mouse events and turns them into
 * actions in our pixmap by calling get/setPixel
 */
class PaintToolBrush extends PaintTool {

    private int fMode;
    private byte fColor;

    // need remember the last point to give a smoother drag line
    private Point fLastPoint;

    PaintToolBrush(IconEditorArea area, int mode) {
        super(area);
        fMode = mode;
        fLastPoint = null;
    }

    /**
     * The first event of a stroke picks the colour and sets one pixel. Later events join the last
     * pixmap point to the new one with a line, so sparse drag events leave no gaps.
     */
    private void doPencilTool(Point p) {
        // convert from area coordinates to pixmap coordinates
        Point imageLoc = getArea().areaToPixMap(p.x, p.y);

        // Behavior depends on pencil mode.
        // If we are in the middle of a freehand line, then fLastPoint
        // should not be NULL.
        if (fLastPoint == null) {
            switch (fMode) {
            // The choice is made once, at the start of the stroke. Starting on a foreground pixel
            // paints background for the whole drag.
            case 2:
                // toggle: paint background over foreground pixels
                if (getArea().getPixelIndex(imageLoc.x, imageLoc.y) ==
                    getArea().getSelectedFG()) {
                    fColor = getArea().getSelectedBG();
                } else {
                    fColor = getArea().getSelectedFG();
                }
                break;
            case 3:
                fColor = getArea().getSelectedFG();
                break;
            case 4:
                fColor = getArea().getSelectedBG();
                break;
            }
            getArea().setPixel(imageLoc.x, imageLoc.y, fColor, true);
        } else if (!fLastPoint.equals(imageLoc)) {
            // Runs only when the cursor has reached a different pixmap cell. Repeated events
            // inside one cell draw nothing.
            getArea().drawLine(fLastPoint.x, fLastPoint.y,
                               imageLoc.x, imageLoc.y,
                               fColor, true);
        }

        // Stored in pixmap coordinates, matching the drawLine arguments above.
        fLastPoint = imageLoc;
    }


    public void mousePressed(MouseEvent e) {
        if(getArea().inEditorArea(e.getPoint())) {
            doPencilTool(e.getPoint());
        }
    }

    public void mouseDragged(MouseEvent e) {
        if(fLastPoint != null) {
            doPencilTool(e.getPoint());
        }
    }

    public void mouseReleased(MouseEvent e) {
        if(fLastPoint != null) {
            doPencilTool(e.getPoint());
        }
        // Clearing this makes the next press start a new stroke and choose its colour again.
        fLastPoint = null;
    }
}
