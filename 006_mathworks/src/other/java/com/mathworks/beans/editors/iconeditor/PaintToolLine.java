package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The line tool draws a line between two points on the image.
 */
class PaintToolLine extends PaintTool {

    // need these two points to draw the line
    private Point fStartPoint = null;
    private Point fEndPoint = null;
    private byte fColor;

    PaintToolLine(IconEditorArea area) {
        super(area);
    }

    /**
     * Previews the line as wet paint. The first point fixes the colour and start. Each move erases
     * the previous preview by redrawing it in the wet paint's transparent pixel, then draws the
     * new one.
     */
    private void doLineTool(Point areaP) {
        // convert from area coordinates to pixmap coordinates
        Point imageP = getArea().areaToPixMap(areaP.x, areaP.y);

        // If this is the first point of a new line, then set both the start 
        // and the end to be the current point.
        if (fEndPoint == null) {
            // The colour is captured at the press, so changing the foreground mid-drag does not
            // affect this line.
            fColor = getArea().getSelectedFG();
            fStartPoint = new Point(imageP);
            fEndPoint = new Point(imageP);
            getArea().drawWetLine(fStartPoint.x, fStartPoint.y, fEndPoint.x, fEndPoint.y,
                                  fColor, true);
        } else if (!fEndPoint.equals(imageP)) {
            // get rid of the old line and draw a new line
            byte transparent = (byte)getArea().getWetPaint().getColorMap().getTransparentPixel();
            // The erase must use the old end point, before it is overwritten below.
            getArea().drawWetLine(fStartPoint.x, fStartPoint.y, fEndPoint.x, fEndPoint.y,
                                  transparent, true);
            fEndPoint.x = imageP.x;
            fEndPoint.y = imageP.y;
        }
        getArea().drawWetLine(fStartPoint.x, fStartPoint.y, fEndPoint.x, fEndPoint.y,
                              fColor, true);
    }

    public void mousePressed(MouseEvent e) {
        if(getArea().inEditorArea(e.getPoint())) {
            doLineTool(e.getPoint());
        }
    }

    public void mouseDragged(MouseEvent e) {
        if(fEndPoint != null) {
            doLineTool(e.getPoint());
        }
    }

    public void mouseReleased(MouseEvent e) {
        if(fEndPoint == null) {
            return;
        }
        // Processing the release point first makes the committed line end exactly where the mouse
        // was let go.
        doLineTool(e.getPoint());

        // Clear out the wet paint and actually draw the line
        getArea().getWetPaint().clear();
        // The wet preview is cleared before the line is written into the pixmap itself.
        getArea().drawLine(fStartPoint.x, fStartPoint.y, fEndPoint.x, fEndPoint.y, 
                           fColor, true);

        // A null end point tells doLineTool that the next event starts a new line.
        fStartPoint = null;
        fEndPoint = null;
    }
}
