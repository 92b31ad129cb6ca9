/*
 * When the frame first opens, this listener centers the view on the image and picks a
 * magnification. It uses a fit-to-window value, or keeps 1 and sizes the frame to fit the image.
 */
package com.mathworks.toolbox.images;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;

class ImageFrame$1 extends WindowAdapter {
    private final ImageFrame frame;

    ImageFrame$1(ImageFrame imageFrame) {
        this.frame = imageFrame;
    }
    
    public void windowOpened(WindowEvent e) {
        Point2D.Double imageCenter = new Point2D.Double(frame.fImageModel.getWidth() / 2.0, frame.fImageModel.getHeight() / 2.0);
        double mag = 1;
        if (frame.fImageModel.isInitialMagFitToWindow()) {
            mag = frame.getScrollPane().findFitMag();
        } else {
            // Set the frame size to accommodate the image.
            frame.setSnugFrameSize();
        }
        // The view and the magnification box get the same mag, so the box shows the zoom the view
        // uses. For example, a 200x100 image is centered at (100, 50).
        frame.getScrollPane().updateView(imageCenter, mag);
        frame.getMagBox().setMag(mag);
    }
}
