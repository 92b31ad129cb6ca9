/*
 * On each resize, this listener clamps the info frame's size so that neither side goes below
 * ImageInfoFrame.MINIMUM_SIZE.
 */
package com.mathworks.toolbox.images;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ImageInfoFrame$2 extends ComponentAdapter {
    private final ImageInfoFrame frame;

    ImageInfoFrame$2(ImageInfoFrame imageInfoFrame) {
        this.frame = imageInfoFrame;
    }
    
    public void componentResized(ComponentEvent e) {
        Dimension size = frame.getSize();
        // Width and height are clamped separately. With the 100x50 minimum, an 80x300 frame
        // becomes 100x300.
        int width = Math.max(size.width, ImageInfoFrame.MINIMUM_SIZE.width);
        int height = Math.max(size.height, ImageInfoFrame.MINIMUM_SIZE.height);
        frame.setSize(width, height);
    }
}
