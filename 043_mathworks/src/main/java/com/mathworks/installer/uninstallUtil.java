package com.mathworks.installer;

/**
 * The uninstaller's choices: whether the user's preferences are removed as well.
 */
public final class uninstallUtil {

    private static boolean prefsUninstall;

    private uninstallUtil() {
    }

    public static void resetData() {
        prefsUninstall = false;
    }

    public static void setPrefsUninstall(boolean value) {
        prefsUninstall = value;
    }

    public static boolean isPrefsUninstall() {
        return prefsUninstall;
    }
}
