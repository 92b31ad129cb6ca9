/*
 * Pans an image scroll pane's view while the mouse is dragged, moving the visible center by the
 * drag distance in image coordinates and keeping the view inside the image. mouseMoved shows a
 * move cursor only when the current scale exceeds the value from findFitMag.
 */
package com.mathworks.toolbox.images;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JScrollPane;

public class PanModeHandler extends AbstractModeHandler {
    public PanModeHandler(ImageScrollPane scrollPane) {
        super(scrollPane);
    }

    public void mouseMoved(MouseEvent e) {
        ImageScrollPane scrollPane = getScrollPane();

        Component scrollPaneClient = scrollPane.getClient();
        if (scrollPane.getScreenPerImagePixel() > scrollPane.findFitMag() )
            scrollPaneClient.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        else
            scrollPaneClient.setCursor(Cursor.getDefaultCursor());
    }

    public void mouseDragged(MouseEvent e) {
        Point2D currentPos = getScrollPane().getImPanel().toImageCoordinates(e.getX(), e.getY());
        dragImage(currentPos);
    }

    /**
     * Shifts the center opposite to the cursor's image-space movement from the press point, so the
     * pressed image point stays under the cursor; because of that, later drag events can keep
     * measuring from the same press point.
     */
    private void dragImage(Point2D currentPos) {
        ImagePanel imPanel = getScrollPane().getImPanel();
        Point2D visibleCenterInImageCoords = imPanel.getVisibleCenterInImageCoords();
        Point2D panDelta = new Point2D.Double(currentPos.getX() - getMousePress().getX(), 
            currentPos.getY() - getMousePress().getY());
        double newCenterX = visibleCenterInImageCoords.getX() - panDelta.getX();
        double newCenterY = visibleCenterInImageCoords.getY() - panDelta.getY();

        Dimension imagePixelSize, windowSize;
        imagePixelSize = imPanel.getOnScreenImageSize();
        windowSize = ((JScrollPane)getScrollPane()).getViewport().getExtentSize();
        double screenPerImagePixel = imPanel.getScreenPerImagePixel();

        // If the scaled image fits the viewport on this axis, the center is left unchanged.
        // Otherwise it is clamped to [half window, image width minus half window] in image pixels:
        // a 400-pixel viewport at scale 2 gives a half window of 100, so for a 1000-pixel-wide
        // image the center stays within 100..900.
        if (imagePixelSize.width <= windowSize.width)
            newCenterX = visibleCenterInImageCoords.getX();
        else {
            double windowSemiWidth = windowSize.width / 2.0 / screenPerImagePixel;
            newCenterX = Math.max(newCenterX, windowSemiWidth);
            newCenterX = Math.min(newCenterX, imPanel.getImageWidth() - windowSemiWidth);
        }

        if (imagePixelSize.height <= windowSize.height)
            newCenterY = visibleCenterInImageCoords.getY();
        else {
            double windowSemiHeight = windowSize.height / 2.0 / screenPerImagePixel;
            newCenterY = Math.max(newCenterY, windowSemiHeight);
            newCenterY = Math.min(newCenterY, imPanel.getImageHeight() - windowSemiHeight);
        }

        // Skips updateView when clamping leaves the center where it already was.
        if (newCenterX != visibleCenterInImageCoords.getX() ||
            newCenterY != visibleCenterInImageCoords.getY()) {
            getScrollPane().updateView(new Point2D.Double(newCenterX, newCenterY));}
    }
    
    public void setCursor() {
        // Unlike mouseMoved, sets the move cursor whatever the current scale.
        getScrollPane().getClient().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }
}
