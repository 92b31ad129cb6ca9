package com.mathworks.mde.help;

import com.mathworks.services.Prefs;

/**
 * Accesses and modifies HelpBrowser preferences.
 */
public class HelpBrowserPrefs
{
    /** Key suffix used to store whether to show topic titles */
    static final String SHOW_TITLES = "ShowTitles";
    /** Key suffix used to store whether Sync TOC is on */
    static final String SYNC_TOC = "SyncTOC";

    /** Sets (and saves) whether to show topic titles on the Help Browser */
    public static void setShowTitles(boolean show)
    {
        // getShowTitles reads this same "HelpShowTitles" literal, so both keys must change
        // together.
        Prefs.setBooleanPref("HelpShowTitles",
                                             show);
    }

    /** Returns boolean value indicating show the topic titles on Help Browser toolbar */
    public static boolean getShowTitles()
    {
        // Defaults to true when no value has been saved.
        return Prefs.getBooleanPref("HelpShowTitles", true);
    }

    /** Sets (and saves) whether Sync TOC is enabled */
    public static void setSyncTocEnabled(boolean enabled)
    {
        // HelpPrefsPanel compares against getSyncTocEnabled, so this key must stay the same as the
        // one read there.
        Prefs.setBooleanPref("HelpSyncTOC",
                                             enabled);
    }

    /** Returns boolean value indicating whether Sync TOC is enabled */
    public static boolean getSyncTocEnabled()
    {
        // Defaults to true, so Sync TOC is on until it is turned off.
        return Prefs.getBooleanPref("HelpSyncTOC", true);
    }
}
