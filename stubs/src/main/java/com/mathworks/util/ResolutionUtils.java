package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.ResolutionUtils (not in any part).
 * Called members only; sizes are given for a screen at 100% scale, so they stay as they are.
 */
public class ResolutionUtils {
    private ResolutionUtils() {
    }

    public static int scaleSize(int size) {
        return size;
    }

    /** Whether sizes are scaled for the screen resolution (scaleSize changes them). */
    public static boolean scalingEnabled() {
        return scaleSize(100) != 100;
    }

    /** The inverse of scaleSize. */
    public static int unScaleSize(int size) {
        int hundred = scaleSize(100);
        return hundred == 100 ? size : Math.round(size * 100f / hundred);
    }

    /** Whether the user asked for a scale of their own (sizes are then scaled). */
    public static boolean performingUserSpecifiedScaling() {
        return scalingEnabled();
    }
}
