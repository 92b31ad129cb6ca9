package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.PlatformInfo (not in any part).
 * Called members only; answers from the running JVM's system properties.
 */
public class PlatformInfo {
    /** Platform codes as the callers compare them: 1 Windows, 2 Macintosh, 3 Unix. */
    public static final int WINDOWS = 1;
    public static final int MACINTOSH = 2;
    public static final int UNIX = 3;

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static int getPlatform() {
        return isWindows() ? WINDOWS : isMacintosh() ? MACINTOSH : UNIX;
    }

    /** The JVM vendor; 3 is the one the callers test for, none of which is this one. */
    public static int getVendor() {
        return 0;
    }

    /** The Java feature version (5 for 1.5, 6 for 1.6, 17 for 17). */
    public static int getVersion() {
        return Runtime.version().feature();
    }

    /** isVersionNN: the JVM is at least that Java version (2 is 1.2, 13 is 1.3, 118 is 1.1.8). */
    public static boolean isVersion2() {
        return true;
    }

    public static boolean isVersion118() {
        return true;
    }

    public static boolean isVersion13() {
        return true;
    }

    public static boolean isVersion14() {
        return true;
    }

    public static boolean isVersion15() {
        return true;
    }

    public static boolean isVersion17() {
        return getVersion() >= 7;
    }

    /** The look of the system's windows: 0, the plain (classic) appearance. */
    public static int getAppearance() {
        return 0;
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return OS.startsWith("mac");
    }

    public static boolean isMacOSX_1() {
        return false;
    }

    /** True on any Mac OS X from the second release on: every Mac this runs on. */
    public static boolean isMacOSX_2() {
        return isMacintosh();
    }

    public static boolean isUnix() {
        return !isWindows() && !isMacintosh();
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public static boolean isSolaris() {
        return OS.startsWith("sunos") || OS.startsWith("solaris");
    }

    /** X Windows: every Unix other than the Macintosh. */
    public static boolean isXWindows() {
        return isUnix();
    }

    public static boolean isWindowsXP() {
        return isWindows() && OS.equals("windows xp");
    }

    public static boolean isWindows2000() {
        return isWindows() && OS.equals("windows 2000");
    }

    public static boolean isWindowsVista() {
        return isWindows() && OS.equals("windows vista");
    }

    public static boolean isWindows7() {
        return isWindows() && OS.equals("windows 7");
    }

    public static boolean isIntelMac() {
        return isMacintosh() && !System.getProperty("os.arch").startsWith("ppc");
    }

    public static boolean isHpVM() {
        return false;
    }

    public static boolean isBlackdownVM() {
        return false;
    }

    public static boolean isWindowsVistaAndAbove() {
        return isWindows() && !OS.equals("windows xp") && !OS.equals("windows 2000");
    }

    public static boolean useWindowsXPAppearance() {
        return false;
    }

    public static boolean isWindowsXPAppearance() {
        return false;
    }

    public static boolean isWindowsClassicAppearance() {
        return false;
    }

    public static boolean isWindowsVistaAppearance() {
        return false;
    }

    public static boolean isWindowsModernAppearance() {
        return false;
    }

    public static int getWindowsXPScheme() {
        return 0;
    }

    public static int getWindowsColorScheme() {
        return 0;
    }

    /** The Macintosh appearance theme number; 0 off the Macintosh (6 would be graphite). */
    public static int getMacAppearanceTheme() {
        return 0;
    }

    /** The screen resolution in dots per inch, as the toolkit reports it. */
    public static float getVirtualScreenDPI() {
        return java.awt.GraphicsEnvironment.isHeadless() ? 72f : java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /** Whether the Java runtime is version 9 or later. */
    public static boolean isVersion9AndAbove() {
        return Runtime.version().feature() >= 9;
    }

    private static final java.util.List<PlatformInfoListener> sListeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addPlatformInfoListener(PlatformInfoListener listener) {
        sListeners.add(listener);
    }

    public static void removePlatformInfoListener(PlatformInfoListener listener) {
        sListeners.remove(listener);
    }

    /** Sets the look of the system's windows and tells the listeners. */
    public static void setAppearance(int appearance) {
        PlatformInfoEvent e = new PlatformInfoEvent(PlatformInfo.class);
        for (PlatformInfoListener l : sListeners) l.appearanceChanged(e);
    }

    public static boolean isCompaqVM() {
        return false;
    }

    /** A 64-bit JVM, from os.arch. */
    private static boolean is64() {
        return System.getProperty("os.arch", "").contains("64");
    }

    public static boolean isWindows64() {
        return isWindows() && is64();
    }

    public static boolean isLinux64() {
        return isLinux() && is64();
    }

    public static boolean isIntelMac64() {
        return isIntelMac() && is64();
    }

    public static boolean isSolaris64() {
        return isSolaris() && is64();
    }

    /** A Mac on an ARM processor. */
    public static boolean isAppleSiliconMac64() {
        return isMacintosh() && System.getProperty("os.arch", "").equals("aarch64");
    }

    public static boolean is64Bit() {
        return System.getProperty("os.arch", "").contains("64");
    }

    /** Whether the Java machine is Microsoft's: from the java.vendor property. */
    public static boolean isMicrosoftVM() {
        return System.getProperty("java.vendor", "").startsWith("Microsoft");
    }
}
