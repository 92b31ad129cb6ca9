package com.mathworks.mlwidgets.workspace;

import com.mathworks.services.Prefs;

/**
 * Utility class for workspace preferences
 */
public class WorkspacePrefs {
    /**
     * Key shared by both accessors and exposed through getDeleteConfirmationKey.
     */
    private static final String CLEAR_KEY = "WorkspaceBrowserClearConfirmation";

    // Instances of this class should not be allowed
    private WorkspacePrefs() {
    }

    /**
     * Set whether confirmation is required for workspace clear operations
     */
    public static void setDeleteConfirmationRequired(boolean requireConfirmation) {
        Prefs.setBooleanPref(CLEAR_KEY, requireConfirmation);
    }

    /**
     * Return whether confirmation is required for workspace clear operations
     */
    public static boolean getDeleteConfirmationRequired() {
        // Defaults to true when the preference was never set, so confirmation is on unless turned
        // off.
        return Prefs.getBooleanPref(CLEAR_KEY, true);
    }

    /**
     * Return the preference key for the clear confirmation setting
     */
    public static String getDeleteConfirmationKey() {
        return CLEAR_KEY;
    }

}
