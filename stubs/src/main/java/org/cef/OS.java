package org.cef;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the platform the engine runs on, from the JVM's os.name. Called members only. */
public final class OS {
    private static final String NAME = System.getProperty("os.name", "").toLowerCase();

    private OS() {
    }

    public static boolean isWindows() {
        return NAME.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return NAME.startsWith("linux");
    }
}
