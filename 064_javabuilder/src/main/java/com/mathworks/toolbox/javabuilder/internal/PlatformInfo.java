package com.mathworks.toolbox.javabuilder.internal;

import java.util.Locale;

/**
 * The platform the Java interpreter runs on, and its architecture name as used in the runtime's
 * folders (<code>bin/&lt;arch&gt;</code>, <code>runtime/&lt;arch&gt;</code>).
 */
public class PlatformInfo {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private PlatformInfo() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return OS.startsWith("mac");
    }

    public static String getArch() {
        boolean is64 = System.getProperty("os.arch", "").contains("64");
        if (isWindows())
            return is64 ? "win64" : "win32";
        if (isMacintosh())
            return "aarch64".equals(System.getProperty("os.arch")) ? "maca64" : "maci64";
        return is64 ? "glnxa64" : "glnx86";
    }
}
