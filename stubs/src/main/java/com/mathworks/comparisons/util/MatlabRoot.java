/*
 * Stand-in for the host comparison tool's install root lookup (com.mathworks.comparisons.util.MatlabRoot):
 * the system property "matlabroot", else the working folder.
 */
package com.mathworks.comparisons.util;

public final class MatlabRoot {
    private MatlabRoot() {
    }

    public static String get() {
        return System.getProperty("matlabroot", System.getProperty("user.dir"));
    }
}
