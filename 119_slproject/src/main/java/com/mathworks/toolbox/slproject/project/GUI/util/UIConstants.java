/*
 * Holds shared layout values for the project GUI: a margin and two overlay widths, each passed
 * through ResolutionUtils.scaleSize from a base size, plus a gray one-pixel bottom border.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.util.ResolutionUtils;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class UIConstants {
    
    /**
     * Suppress default constructor for non-instantiability
     */
    private UIConstants() {
        
    }
        
    public static final int MARGIN = ResolutionUtils.scaleSize(5);
    
    public static final int OVERLAY_WIDTH = ResolutionUtils.scaleSize(600);
    public static final int LARGE_OVERLAY_WIDTH = ResolutionUtils.scaleSize(800);
    
    /**
     * One Border instance is shared by every user of this constant.
     */
    public static final Border FOOTER_SEPARATOR = BorderFactory.createMatteBorder(0, 0, 1, 0,
                                                                                  Color.GRAY);
}
