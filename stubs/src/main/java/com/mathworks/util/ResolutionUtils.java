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
}
