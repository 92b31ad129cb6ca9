/*
 * Limits a window's preferred size to two thirds of the default screen's display mode in each
 * dimension, and provides a resolution-scaled minimum button size.
 */
package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

public class DialogUtils {

	private DialogUtils() {}
	
	
	public static final int MINIMUM_BUTTON_SIZE = ResolutionUtils.scaleSize(75);
	
	public static Dimension calculatePreferredSize(Window dialog) {
        Dimension preferredSize = dialog.getPreferredSize();

        DisplayMode desktop = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
        
        // Multiplying before the integer division keeps precision; a 1080-high display gives 720,
        // so a preferred height of 900 becomes 720 while 500 stays.
        preferredSize.height = Math.min(2 * desktop.getHeight() / 3, preferredSize.height);
        preferredSize.width = Math.min(2 * desktop.getWidth() / 3, preferredSize.width);
        
        return preferredSize;

    }
	
}
