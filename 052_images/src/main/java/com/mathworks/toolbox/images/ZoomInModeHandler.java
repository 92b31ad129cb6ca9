package com.mathworks.toolbox.images;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * ZoomInModeHandler specifies behavior specific to zoomin mode.
 *
 * zoomin mode can be summarized as follows:
 * 
 * When the user clicks on the image or drags a rectangle
 * with the mouse, the magnification is adjusted so that the view
 * contains all of the previously seen (clicked on) area. Also updates the combobox
 * and the scrollbars.
 * 
 * When zooming in on a click, the zoom is centered at the click point.
 * When zooming in on a drag, the zoom is centered at the center point of
 * the rectangle.
 * 
 * When zooming in by clicking, the magnification becomes the next power of
 * 2, even if the image is in "nice" fit mode. One exception to this is
 * if the magnification is one less than a power of 2, it becomes the next
 * power of 2 instead.
 *
 * When zooming in by dragging a rectangle, the magnification becomes the
 * the fraction <width of screen in pixels>/<width of selection rect in image pixels>,
 * so that that the selected region is completely in view. In this case fit mode is never
 * considered.
 *
 * Note that when the mag is sufficiently close to a power of two, when 
 * zooming in it is immediately set to the next power of two. If you zoom
 * in by drag, the "sufficiently close" criterion is imposed on the ideal 
 * power of two, but once again the next power of two is used. Similarly,
 * drag zoom ignores nice fit mode, since there is no guarantee that the
 * selected region is anywhere near the screen window size.
 */
public class ZoomInModeHandler
  extends AbstractModeHandler
{
    //========================================================================
    public ZoomInModeHandler(ImageScrollPane scrollPane)
    {
        super(scrollPane);
    }
    //========================================================================
    public void mouseMoved(MouseEvent e)
    {
        return;
    }
    //========================================================================
    public void mouseDragged(MouseEvent e)
    {
        // The drag point is converted to image coordinates because dragZoomRect compares it with
        // getMousePress(), which is used as an image point throughout this handler.
        Point2D currentPt =
          getScrollPane().getImPanel().toImageCoordinates(e.getX(), e.getY());

        dragZoomRect(currentPt);
    }
    //========================================================================
    private void dragZoomRect(Point2D currentPt)
    {

        // Min and max order the corners so width and height are never negative, whatever direction
        // the user drags. Press (50, 40) dragged to (20, 60) gives the rect (20, 40, 30, 20).
        double xleft = Math.min(getMousePress().getX(), currentPt.getX());
        double yleft = Math.min(getMousePress().getY(), currentPt.getY());
        double xright = Math.max(getMousePress().getX(), currentPt.getX());
        double yright = Math.max(getMousePress().getY(), currentPt.getY());

        // set the draw rect to be between the mouse press point and the current
        // point in image coordinate
        getScrollPane().getImPanel().setDragImageRect(
          new Rectangle2D.Double(xleft, yleft, xright - xleft, yright - yleft));

        // Repaint the image panel
        ((Component) getScrollPane().getImPanel()).repaint();
    }
    //========================================================================
    public void mouseReleased(MouseEvent e)
    {
        // The release point is in image coordinates, so the 10 square pixel threshold below is
        // measured in image pixels, not screen pixels.
        Point2D zoomPointImage =
          getScrollPane().getImPanel().toImageCoordinates(e.getX(), e.getY());

        // compute the width and height of selected rect box
        double boxWidth =
          Math.abs(getMousePress().getX() - zoomPointImage.getX());
        double boxHeight =
          Math.abs(getMousePress().getY() - zoomPointImage.getY());

        // clear the drag rectangle
        getScrollPane().getImPanel().setDragImageRect(null);

        // if area is less than 10 sq pixels, discard box and zoom in one step
        if ((boxWidth * boxHeight) < 10)
        {
            zoomOnClick();
        }
        // otherwise zoom based on the box size 
        else
        {
            zoomOnDragRect(zoomPointImage, boxWidth, boxHeight);
        }
    }
    //========================================================================
    private void zoomOnClick()
    {
        // A click zooms about the press point, not the release point.
        double newMagThreshold =
          findZoomInMag(getScrollPane().getMagComboBox().findMagnification());
        // Update the data in the combo box
        getScrollPane().getMagComboBox().setMag(newMagThreshold);

        // Update imppanel based on mag and JScrollPane
        getScrollPane().updateView(getMousePress(), newMagThreshold);
    }
    //========================================================================
    private void zoomOnDragRect(Point2D zoomPointImage, double boxWidth, double boxHeight)
    {
        // Zoom factor should be the ratio between screen width and the selected rect 
        // width to ensure that the entire selected rect is in view
        // TODO: but should not zoom in more than a factor of 2 at a time?
        double zoomMag =
          getScrollPane().findScreenPerImagePixel(boxWidth, boxHeight);

        // Despite its name, this is the box centre in image coordinates. Press (10, 10) and
        // release (30, 50) give (20, 30).
        Point2D zoomPointScreen = new Point2D.Double(
          Math.min(getMousePress().getX(), zoomPointImage.getX()) + (boxWidth / 2.0),
          Math.min(getMousePress().getY(), zoomPointImage.getY()) + (boxHeight / 2.0));

        // Update the data in the combo box
        getScrollPane().getMagComboBox().setMag(zoomMag);

        // Update imppanel based on center of rect and zoom factor
        getScrollPane().updateView(zoomPointScreen, zoomMag);
    }
    //========================================================================
    // The tolerance for zooming in and out.
    private static double findTol(double mag)
    {
        // The tolerance is relative to mag: 0.08 at mag 4, 0.005 at mag 0.25.
        return 0.02 * mag;
    }
    //========================================================================
    /**
     * Find the magnification to set details to when zoomin in
     * using zoom mode.  
     */
    private static double findZoomInMag(double mag)
    {
        // Find the minimum power of 2 that mag fits inside of.
        // One exception: If mag is one less than a power of 2,
        // we consider it to fit in the next power.
        //
        // mag will fit in 2^fitLogMag.
        double fitLogMag = Math.log(mag) / Math.log(2);

        // nextLogMag is the next higher power of 2 (or the same if
        // mag is exactly a power of 2).
        double nextLogMag = Math.ceil(fitLogMag);

        // The zoom will be to nextMag (see above).
        double nextMag = Math.pow(2., nextLogMag);

        // Account for the "exactly one less" exception.
        //
        boolean isExcessOne = (Math.pow(2, nextLogMag) - mag < findTol(mag));
        // Within 2% below the next power of two, skip to the one after. Mag 1.98 gives nextMag 2,
        // and 2 - 1.98 < 0.0396, so the result is 4. An exact power also steps a full level: mag 2
        // gives 4. mag must be positive, or the logarithms are infinite or NaN.
        if (isExcessOne)
            nextMag = Math.pow(2, nextLogMag + 1);

        // But if we are zooming to a non-integer mag (an excessively powerof2'd thing below 1),
        // and we are not excessively close to the integer we would reach by going to the next mag,
        // then really we should zoom to next /2 *4/3. That is, the next less than or equal to that value. 
        double possibleNiceZoom = nextMag / 2.0 * 4.0 / 3.0;
        // Applies only below mag 1. The candidate is two thirds of nextMag. Mag 0.3: nextMag 0.5,
        // candidate 0.3333, which is 0.033 above mag, so 0.3333 is returned. Mag 0.33: the
        // candidate is only 0.0033 above, within tolerance, so 0.5 is returned.
        boolean noCloseToNiceZoom = (fitLogMag < 0 && possibleNiceZoom - mag > findTol(mag));
        if (noCloseToNiceZoom)
        {
            return possibleNiceZoom;
        }
        else
        {
            return nextMag;
        }
    }
    //========================================================================
    public void setCursor()
    {
        // Crosshair cursor signals click-or-drag zoom in.
        getScrollPane().getClient().setCursor(
          Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }
}
//========================================================================
