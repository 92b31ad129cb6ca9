package com.mathworks.mlwidgets.cwd;

import com.mathworks.services.Prefs;

/** The current folder box's preference: how many of the folders used before it keeps. */
public final class CwdDisplayPrefs {
    private static final String NUM_DIRS_KEY = "CwdHistoryNumDirectories";

    private CwdDisplayPrefs() {
    }

    public static int getNumDirectoriesToSave() {
        return Prefs.getIntegerPref(NUM_DIRS_KEY, 10);
    }

    public static void setNumDirToSave(int numDirs) {
        Prefs.setIntegerPref(NUM_DIRS_KEY, numDirs);
    }
}
