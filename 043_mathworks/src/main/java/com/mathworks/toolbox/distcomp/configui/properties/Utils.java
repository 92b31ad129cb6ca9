package com.mathworks.toolbox.distcomp.configui.properties;

import java.awt.SystemColor;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Utility methods for the property editor UI package.
 */
public class Utils
{

    /**
     * Returns a border that visually indicates the hosted component has data
     * that is invalid.
     *
     * @return a consistently configured border for indicating a validation
     *         issue.
     */
    public static Border getErrorBorder() {
        // A 2-pixel red line with square corners. A new border instance is created on each call.
        return new LineBorder(SystemColor.red, 2, false);
    }
}
