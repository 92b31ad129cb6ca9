/*
 * Stand-in for the host's platform query (com.mathworks.util.PlatformInfo): answers from the
 * JVM's os.name. Only the members the built parts call.
 */
package com.mathworks.util;

import java.util.Locale;

public final class PlatformInfo {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    private PlatformInfo() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }
}
