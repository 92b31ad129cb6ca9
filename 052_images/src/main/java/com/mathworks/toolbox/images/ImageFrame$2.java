package com.mathworks.toolbox.images;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ImageFrame$2 extends ComponentAdapter {
    private final ImageFrame frame;

    ImageFrame$2(ImageFrame imageFrame) {
        this.frame = imageFrame;
    }
    
    /**
     * Keep the frame from being resized smaller than its minimum size.
     */
    public void componentResized(ComponentEvent e) {
        // Setting the size inside the resize handler raises another resize event only when the
        // size actually changes.
        frame.setSize(frame.getMinimumSize(frame.getSize()));
    }
}
