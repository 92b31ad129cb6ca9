/*
 * Stand-in for the host comparison tool's feature switches (com.mathworks.comparisons.util.FeatureSwitches):
 * debug mode is the system property "comparisons.debug".
 */
package com.mathworks.comparisons.util;

public final class FeatureSwitches {
    private FeatureSwitches() {
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("comparisons.debug");
    }
}
