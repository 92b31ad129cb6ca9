package com.mathworks.toolbox.images;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Sepcifies zoom out mode for ImagePanel.
 *
 * May only be placed in one ImageScrollPane.
 */
public class ZoomOutModeHandler
  extends AbstractModeHandler
{
    //========================================================================
    public ZoomOutModeHandler(ImageScrollPane scrollPane)
    {
        super(scrollPane);
    }
    //========================================================================
    public void mouseReleased(MouseEvent e)
    {
        zoomOnClick();
    }
    //========================================================================
    private void zoomOnClick()
    {
        // Never zooms out below the fit magnification. If findZoomOutMag gives 0.25 and the fit
        // mag is 0.4, the result is 0.4.
        double newMagThreshold = Math.max(
          findZoomOutMag(getScrollPane().getMagComboBox().findMagnification()),
          getScrollPane().findFitMag());

        // Update the data in the combo box
        getScrollPane().getMagComboBox().setMag(newMagThreshold);

        // Update imppanel based on mag and JScrollPane
        getScrollPane().updateView(getMousePress(), newMagThreshold);
    }
    //========================================================================
    // The tolerance for zooming in and out.
    private static double findTol(double mag)
    {
        return 0.02 * mag; // 2 percent
    }
    //========================================================================
    /**
     * Find the magnification to set details to when zooming out
     * using zoom mode.  
     */
    private static double findZoomOutMag(double mag)
    {
        // Find the minimum power of 2 that mag fits over.
        // mag will fit in 2^(fitLogMag)
        double fitLogMag = Math.log(mag) / Math.log(2);

        // nextLogMag is the next lower power of 2 or the same power 
        // if mag is 2^nextLogMag mag will be 2^(nextLogMag -1).
        double nextLogMag = Math.floor(fitLogMag);

        double nextMag = Math.pow(2., nextLogMag);

        // Account for mag being just above a power of 2.
        //
        boolean isExcessOne = (mag - Math.pow(2, nextLogMag) < findTol(mag));
        // An exact power of two, or one up to 2% above it, drops a full power. Mag 2 gives 1, mag
        // 2.03 gives 1, and mag 3 gives 2.
        if (isExcessOne)
            nextMag = Math.pow(2, nextLogMag - 1);

        // But if we are zooming to a non-integer mag (an excessively powerof2'd thing below 1),
        // and we are not excessively close to the value we would reach by going to the next mag,
        // then really we should zoom to next *4/3.
        double possibleNiceZoom = nextMag * 4.0 / 3.0;
        // True when mag is at most 1 and lies more than the tolerance above four thirds of
        // nextMag. Mag 0.9: nextMag 0.5, candidate 0.6667, which is 0.233 below mag, so 0.6667 is
        // returned. Mag 1: nextMag drops to 0.5, and again 0.6667 is returned.
        boolean isCloseToNiceZoom = (fitLogMag <= 0 && mag - possibleNiceZoom > findTol(mag));
        if (isCloseToNiceZoom)
        {
            return possibleNiceZoom;
        }
        else
        {
            return nextMag;
        }
    }

    public void setCursor()
    {
        getScrollPane().getClient().setCursor(
          Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }
}
