package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.services.Prefs;

/**
 * The preferences of tab completion.
 */
public class TabCompletionPrefs {
    private static final String WARNING_LEVEL_KEY = "TabCompletionWarningLevel";
    private static final int DEFAULT_WARNING_LEVEL = 100;

    private TabCompletionPrefs() {
    }

    /** @return the number of completions above which none are listed, but a warning */
    public static int getTabCompletionWarningLevel() {
        return Prefs.getIntegerPref(WARNING_LEVEL_KEY, DEFAULT_WARNING_LEVEL);
    }
}
