package com.mathworks.util;

import java.awt.Color;

/*
 * Stand-in for the host library class com.mathworks.util.HTMLUtils (not in any part).
 * Called members only.
 */
public final class HTMLUtils {
    private HTMLUtils() {
    }

    /** The colour as HTML writes it: "#rrggbb". */
    public static String convertColorToHex(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
