/*
 * Stand-in for the host comparison tool's colour constants (com.mathworks.comparisons.util.ColorUtils):
 * the colour of an unmodified row, the report's plain row colour.
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.gui.hierarchical.DiffTreeFactory;

import java.awt.Color;

public final class ColorUtils {
    public static final Color UNMODIFIED_COLOR = DiffTreeFactory.DEFAULT_ROW_COLOR;

    private ColorUtils() {
    }
}
