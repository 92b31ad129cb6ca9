/*
 * Keeps the file browser's display and auto-refresh settings in static fields that are read from
 * the Prefs store once, when the class is initialized, with a fallback default for each. Every
 * setter updates the cached field and writes the same key back to the store, so the two stay in
 * step for changes made here. Getters read only the cache, so a store value changed by other code
 * after class load is not seen. Only the timer getter is public; the setters are package-private,
 * so changes come from code in this package such as the preferences panel.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.services.Prefs;

/**  <B>Description:</B> 
 * 
 *     This class manages user preferences for the browser.
 *
 * 
 */

public class CurrentDirectoryPrefs {
    private static String AUTO_REFRESH      = "AutoRefresh";
    /**
     * Package-visible, unlike AUTO_REFRESH. Both are suffixes joined to "FileBrowser" to form the
     * stored keys, for example "FileBrowserTimerInterval".
     */
    static String TIMER_INTERVAL     = "TimerInterval";

    private static boolean sShowFileTypes    = Prefs.getBooleanPref("FileBrowserShowFileTypes", true);
    private static boolean sShowFileSizes    = Prefs.getBooleanPref("FileBrowserShowFileSizes", true);
    private static boolean sShowLastModified = Prefs.getBooleanPref("FileBrowserShowLastModifiedDates", true);
    private static boolean sShowDescriptions = Prefs.getBooleanPref("FileBrowserShowDescriptions", true);
    /**
     * The comment block defaults to off, while the four column flags default to on.
     */
    private static boolean sShowCommentBlock = Prefs.getBooleanPref("FileBrowserShowCommentBlock", false);
    private static boolean sAutofresh        = Prefs.getBooleanPref("FileBrowser" + AUTO_REFRESH, true);
    /**
     * Defaults to 2 when the key is absent. No range is enforced here. The panel's spinner limits
     * new values to 1 through 1000.
     */
    private static int sTimerSize            = Prefs.getIntegerPref("FileBrowser" + TIMER_INTERVAL, 2);

    static void setShowFileTypes(boolean showFileTypes) {
        sShowFileTypes = showFileTypes;
        Prefs.setBooleanPref("FileBrowserShowFileTypes", showFileTypes);
    }

    static void setShowFileSizes(boolean showFileSizes) {
        sShowFileSizes = showFileSizes;
        Prefs.setBooleanPref("FileBrowserShowFileSizes", showFileSizes);
    }

    static void setShowLastModified(boolean showLastModified) {
        sShowLastModified = showLastModified;
        Prefs.setBooleanPref("FileBrowserShowLastModifiedDates", showLastModified);
    }

    static void setShowDescriptions(boolean showDescriptions) {
        sShowDescriptions = showDescriptions;
        Prefs.setBooleanPref("FileBrowserShowDescriptions", showDescriptions);
    }

    static void setShowCommentBlock(boolean showCommentBlock) {
        sShowCommentBlock = showCommentBlock;
        Prefs.setBooleanPref("FileBrowserShowCommentBlock", showCommentBlock);
    }

    static boolean getShowFileTypes() {
        return sShowFileTypes;
    }

    static boolean getShowFileSizes() {
        return sShowFileSizes;
    }

    static boolean getShowLastModified() {
        return sShowLastModified;
    }

    static boolean getShowDescriptions() {
        return sShowDescriptions;
    }

    static boolean getShowCommentBlock() {
        return sShowCommentBlock;
    }

    static boolean isAutoRefreshEnabled() {
        return sAutofresh;
    }

    static void setAutofresh(boolean autofresh) {
        sAutofresh = autofresh;
        Prefs.setBooleanPref("FileBrowser" + AUTO_REFRESH, autofresh);
    }

    public static int getTimerSize() {
        return sTimerSize;
    }

    /**
     * Caches and stores the value exactly as given, with no bounds check.
     */
    static void setTimerSize(int timerSize) {
        sTimerSize = timerSize;
        Prefs.setIntegerPref("FileBrowser" + TIMER_INTERVAL, timerSize);
    }
}
