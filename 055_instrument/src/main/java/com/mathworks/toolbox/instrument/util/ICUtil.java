package com.mathworks.toolbox.instrument.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Window helpers of the instrument tools.
 */
public class ICUtil {

    private ICUtil() {
    }

    /**
     * Places the window in the middle of its parent, or of the screen when there is no parent,
     * keeping its top left corner on the screen.
     */
    public static void centerWindow(Window parent, Window window) {
        Rectangle area = parent != null ? parent.getBounds()
            : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = window.getSize();
        int x = area.x + (area.width - size.width) / 2;
        int y = area.y + (area.height - size.height) / 2;
        window.setLocation(Math.max(x, 0), Math.max(y, 0));
    }
}
