package com.mathworks.toolbox.images;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImageInfoFrame$1 extends WindowAdapter {
    private final ImageInfoFrame frame;

    ImageInfoFrame$1(ImageInfoFrame imageInfoFrame) {
        this.frame = imageInfoFrame;
    }
    
    public void windowOpened(WindowEvent e) {
        // Runs at open because panel sizes are known only after layout. Without metadata the frame
        // fits the basic panel plus insets. Example: panel 200x90 with insets 4+4 and 30+4 gives
        // 208x124.
        if(frame.fMetadataPanel==null) {
            int insetsWidth = frame.getInsets().left + frame.getInsets().right;
            int insetsHeight = frame.getInsets().top + frame.getInsets().bottom;
            frame.setSize(frame.fBasicInfoPanel.getSize().width + insetsWidth, frame.fBasicInfoPanel.getSize().height + insetsHeight);
            // Make sure frame components are properly laid out
            frame.validate();
            // Repaint the frame
            frame.repaint();
        }
        else {
            // The height includes the insets, so the metadata panel is not cropped at the
            // bottom.
            frame.setSize(frame.getPreferredSize().width, frame.fBasicInfoPanel.getSize().height + frame.fMetadataPanel.getPreferredSize().height + frame.getInsets().top + frame.getInsets().bottom);
            // Make sure frame components are properly laid out
            frame.validate();
            // Repaint the frame
            frame.repaint();
        }
    }
}
