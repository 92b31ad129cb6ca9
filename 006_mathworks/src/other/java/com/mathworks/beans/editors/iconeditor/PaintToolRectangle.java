package com.mathworks.beans.editors.iconeditor;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The rectangle tool draws a rectangle on the canvas.
 */
class PaintToolRectangle extends PaintTool {
    // need these two points to draw the rect
    private Point fStartPoint = null;
    private Point fEndPoint = null;

    PaintToolRectangle (IconEditorArea area) {
        super(area);
    }

    /**
     * Uses the same wet preview scheme as the line tool. Unlike that tool, the colours are read on
     * every call, so the preview follows foreground and background changes during the drag.
     */
    private void doRectTool(Point areaP) {
        // convert from area coordinates to pixmap coordinates
        Point imageP = getArea().areaToPixMap(areaP.x, areaP.y);

        if (fEndPoint == null) {
            // If this is the first point of a new rect, then set both the start 
            // and the end to be the current point.
            fStartPoint = new Point(imageP);
            fEndPoint = new Point(imageP);
        } else if (!fEndPoint.equals(imageP)) {
            // get rid of the old rect and draw a new rect
            byte transparent = (byte)getArea().getWetPaint().getColorMap().getTransparentPixel();
            // Both edge and fill are erased with the transparent pixel, because the old preview
            // covered both.
            drawRect(true, transparent, transparent);
            fEndPoint.x = imageP.x;
            fEndPoint.y = imageP.y;
        }
        drawRect(true, getArea().getSelectedFG(), getArea().getSelectedBG());
    }

    // draw the rectangle either as wet paint or directly onto the pixmap
    private void drawRect(boolean wet, byte edgeColor, byte fillColor) {
        Point topLeft = new Point(Math.min(fStartPoint.x, fEndPoint.x),
                                  Math.min(fStartPoint.y, fEndPoint.y));
        Point botRite = new Point(Math.max(fStartPoint.x, fEndPoint.x),
                                  Math.max(fStartPoint.y, fEndPoint.y));
        int width = botRite.x - topLeft.x;
        int height = botRite.y - topLeft.y;

        if (wet) {
            getArea().drawWetLine(topLeft.x, topLeft.y, botRite.x, topLeft.y, edgeColor, true);
            getArea().drawWetLine(botRite.x, topLeft.y, botRite.x, botRite.y, edgeColor, true);
            getArea().drawWetLine(botRite.x, botRite.y, topLeft.x, botRite.y, edgeColor, true);
            getArea().drawWetLine(topLeft.x, botRite.y, topLeft.x, topLeft.y, edgeColor, true);
            // With width or height 1 or less there is no interior pixel, so only the edges are
            // drawn.
            if (width > 1 && height > 1) {
                getArea().fillWetRect(topLeft.x + 1, topLeft.y + 1, 
                                          width - 1, height - 1, fillColor, true);
            }
        } else {
            getArea().drawLine(topLeft.x, topLeft.y, botRite.x, topLeft.y, edgeColor, true);
            getArea().drawLine(botRite.x, topLeft.y, botRite.x, botRite.y, edgeColor, true);
            getArea().drawLine(botRite.x, botRite.y, topLeft.x, botRite.y, edgeColor, true);
            getArea().drawLine(topLeft.x, botRite.y, topLeft.x, topLeft.y, edgeColor, true);
            if (width > 1 && height > 1) {
                getArea().fillRect(topLeft.x + 1, topLeft.y + 1, 
                                       width - 1, height - 1, fillColor, true);
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        if(getArea().inEditorArea(e.getPoint())) {
            doRectTool(e.getPoint());
        }
    }

    public void mouseDragged(MouseEvent e) {
        if(fEndPoint != null) {
            doRectTool(e.getPoint());
        }
    }

    public void mouseReleased(MouseEvent e) {
        if(fEndPoint == null) {
            return;
        }
        doRectTool(e.getPoint());

        // Clear out the wet paint and actually draw the rect
        getArea().getWetPaint().clear();
        // Commits to the pixmap with the current foreground edge and background fill, after the
        // wet preview has been cleared.
        drawRect(false, getArea().getSelectedFG(), getArea().getSelectedBG());

        // Null points make the next press start a new rectangle.
        fStartPoint = null;
        fEndPoint = null;
    }
}
