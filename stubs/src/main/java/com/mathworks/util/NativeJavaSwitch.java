package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.NativeJavaSwitch (not in any part).
 * Called members only: whether Java code may load the host's native libraries. They are not
 * there, so loading starts disabled.
 */
public class NativeJavaSwitch {
    private static boolean sLoadingEnabled = false;

    public static boolean isLoadingEnabled() {
        return sLoadingEnabled;
    }

    public static void setLoadingEnabled(boolean enabled) {
        sLoadingEnabled = enabled;
    }
}
