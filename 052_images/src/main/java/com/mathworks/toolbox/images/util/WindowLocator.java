package com.mathworks.toolbox.images.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Utility class which sets the initial location of a component on screen.
 */
public class WindowLocator {

    public static final int LEFT_OF_PRIMARY = 0;
    public static final int RIGHT_OF_PRIMARY = 1;
    public static final int ABOVE_PRIMARY = 2;
    public static final int BELOW_PRIMARY = 3;

    /**
     * Places a frame next to a primary frame, kept within the screen.
     *
     * @param _primaryFrame    The frame whose position will be used as a
     *                         starting point
     * @param _frame           The target frame to relatively position
     * @param _locationType    One of the *_PRIMARY constants
     */
    public static void setInitialLocation(JFrame _primaryFrame, JFrame _frame, int _locationType) {
        int x = _frame.getLocation().x;
        int y = _frame.getLocation().y;
        // Clamping uses the default toolkit's screen size. The frame's own size must be set before
        // this call.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Point primaryFrameLocation = _primaryFrame.getLocation();
        Dimension primaryFrameSize = _primaryFrame.getSize();
        Dimension imFrameSize = _frame.getSize();

        // Any other location type leaves the frame where it already is.
        if (_locationType == LEFT_OF_PRIMARY) {
            // Only the axis of the move is clamped; the other copies the primary frame.
            x = Math.max(0, primaryFrameLocation.x - imFrameSize.width);
            y = primaryFrameLocation.y;
        } else if (_locationType == RIGHT_OF_PRIMARY) {
            // The frame may overlap the primary rather than leave the screen. With primary x 900
            // and width 400, a frame 300 wide and a screen 1280 wide, min(1300, 980) = 980.
            x = Math.min(primaryFrameLocation.x 
                + primaryFrameSize.width, screenSize.width - imFrameSize.width);
            y = primaryFrameLocation.y;
        } else if (_locationType == ABOVE_PRIMARY) {
            x = primaryFrameLocation.x;
            y = Math.max(0, primaryFrameLocation.y - imFrameSize.height);
        } else if (_locationType == BELOW_PRIMARY) {
            x = primaryFrameLocation.x;
            y = Math.min(primaryFrameLocation.y 
                + primaryFrameSize.height, screenSize.height 
                - imFrameSize.height);
        }
        
        _frame.setLocation(x, y);
    }
}
