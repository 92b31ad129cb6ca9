package com.mathworks.matlab.api.explorer;

import com.mathworks.matlab.environment.context.Util;

/**
 * This class provides some utilities to identify the current platform the MATLAB
 * desktop is running on.
 */
public final class MatlabPlatformUtil {

    /**
     * Read once when the class loads and cached. After that it changes only through the test
     * setters below.
     */
    private static boolean isMatlabOnline = getIsMatlabOnline();

    private MatlabPlatformUtil() {}

    /**
     * Return true if MATLAB is currently running in MATLAB Online, false otherwise.
     * 
     * @return True if MATLAB is running on a cloud server, false otherwise.
     */
    public static boolean isMatlabOnline() {
        return isMatlabOnline;
    }

    /**
     * This method is intended for testing purposes only.
     *
     * @param dummyIsMatlabOnline the value {@link #isMatlabOnline()} should return.
     */
    public static void setIsMatlabOnlineForTest(boolean dummyIsMatlabOnline) {
        // Replaces the cached value for every caller in the process until
        // resetIsMatlabOnlineForTest is called.
        isMatlabOnline = dummyIsMatlabOnline;
    }

    /**
     * This method is intended for testing purposes only. Reset the internal state back to the default state based on where
     * MATLAB is currently running.
     */
    public static void resetIsMatlabOnlineForTest() {
        // Queries the environment again instead of restoring a saved value.
        isMatlabOnline = getIsMatlabOnline();
    }

    private static boolean getIsMatlabOnline() {
        return Util.isMATLABOnline();
    }
}
