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
    private static final String STAT_NUMEL_LIMIT_KEY = "WorkspaceBrowserStatNumelLimit";
    private static final String STAT_USE_NANS_KEY = "WorkspaceBrowserStatUseNaNs";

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

    /**
     * Return the largest number of elements of a variable whose statistics (min, max, ...) are
     * calculated
     */
    public static int getStatCalculationsNumelLimit() {
        return Prefs.getIntegerPref(STAT_NUMEL_LIMIT_KEY, 500000);
    }

    public static void setStatCalculationsNumelLimit(int limit) {
        Prefs.setIntegerPref(STAT_NUMEL_LIMIT_KEY, limit);
    }

    /**
     * Return whether NaN values take part in the statistics calculations
     */
    public static boolean getUseNaNsForStatCalculations() {
        return Prefs.getBooleanPref(STAT_USE_NANS_KEY, false);
    }

    public static void setUseNaNsForStatCalculations(boolean useNaNs) {
        Prefs.setBooleanPref(STAT_USE_NANS_KEY, useNaNs);
    }
}
