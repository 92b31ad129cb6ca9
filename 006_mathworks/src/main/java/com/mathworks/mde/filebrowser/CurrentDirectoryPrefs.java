/*
 * Reads and writes the file browser's display and auto-refresh settings through the Prefs service,
 * under keys that all start with "FileBrowser". The class holds no state of its own; each getter
 * asks Prefs and passes a fixed fallback for an unset key. The fallback is true for the four
 * column flags and auto-refresh, false for the comment block, and 2 for the timer interval. The
 * preferences panel reads these values to fill its widgets, and later compares its widgets with
 * them so that only changed settings are written back.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.services.Prefs;

public class CurrentDirectoryPrefs {

    private static String AUTO_REFRESH = "AutoRefresh";
    /**
     * Package-visible, unlike AUTO_REFRESH. Both are appended to "FileBrowser" to form the stored
     * key, so the interval is kept under "FileBrowserTimerInterval".
     */
    static String TIMER_INTERVAL = "TimerInterval";

    static void setShowFileTypes(boolean state) {
        Prefs.setBooleanPref("FileBrowserShowFileTypes", state);
    }

    static void setShowFileSizes(boolean state) {
        Prefs.setBooleanPref("FileBrowserShowFileSizes", state);
    }

    static void setShowLastModified(boolean state) {
        Prefs.setBooleanPref("FileBrowserShowLastModifiedDates", state);
    }

    static void setShowDescriptions(boolean state) {
        Prefs.setBooleanPref("FileBrowserShowDescriptions", state);
    }

    static void setShowCommentBlock(boolean state) {
        Prefs.setBooleanPref("FileBrowserShowCommentBlock", state);
    }

    static boolean getShowFileTypes() {
        return Prefs.getBooleanPref("FileBrowserShowFileTypes", true);
    }

    static boolean getShowFileSizes() {
        return Prefs.getBooleanPref("FileBrowserShowFileSizes", true);
    }

    static boolean getShowLastModified() {
        return Prefs.getBooleanPref("FileBrowserShowLastModifiedDates", true);
    }

    static boolean getShowDescriptions() {
        return Prefs.getBooleanPref("FileBrowserShowDescriptions", true);
    }

    static boolean getShowCommentBlock() {
        // Unlike the four column flags, the comment block defaults to off when nothing is stored.
        return Prefs.getBooleanPref("FileBrowserShowCommentBlock", false);
    }

    static boolean isAutoRefreshEnabled() {
        return Prefs.getBooleanPref("FileBrowser" + AUTO_REFRESH, true);
    }

    static void setAutofresh(boolean state)
    {
        Prefs.setBooleanPref("FileBrowser" + AUTO_REFRESH, state);
    }

    //  Gets the timer Size from the Current Directory Prefs
    public static int getTimerSize() {
        // The fallback of 2 lies inside the panel spinner's range of 1 to 1000.
        return Prefs.getIntegerPref("FileBrowser" + TIMER_INTERVAL, 2);
    }

    //  Sets the timer Size in the Current Directory Prefs
    static void setTimerSize(int timerInterval) {
        Prefs.setIntegerPref("FileBrowser" + TIMER_INTERVAL, timerInterval);
    }
}
