package com.mathworks.mlwidgets.workspace;

import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

/**
 * Static access to the workspace browser's preferences. Each setting is one Prefs key with its own
 * default.
 */
public class WorkspacePrefs {

    /**
     * This class only exposes this key through getDeleteConfirmationKey and never reads or writes
     * it itself.
     */
    private static final String CLEAR_KEY =
	    "WorkspaceBrowserClearConfirmation";
    private static final String USE_NANS_KEY =
            "WorkspaceBrowserUseNaNs";
    private static final String STAT_NUMEL_LIMIT =
                "WorkspaceBrowserStatNumelLimit";
    
    /**
     * Used whenever the preference has never been set.
     */
    private static final int STAT_NUMEL_LIMIT_DEFAULT = 500000;

	private WorkspacePrefs(){}

	/** Accessor to provide client code the name to use for the Delete
	 *  Confirmation checkbox preference. */
	public static String getDeleteConfirmationKey(){  return CLEAR_KEY; }
	
	/**
	 * Sets whether or not stats are calculated ignoring NaNs.
	 */
	public static void setUseNaNsForStatCalculations(boolean useNaNs){
	    Prefs.setBooleanPref(USE_NANS_KEY, useNaNs);
	}
	/**
	 * Returns whether or not stats are calculated ignoring NaNs.
	 */
	public static boolean getUseNaNsForStatCalculations(){
	    // Reads as true while the preference is unset.
	    return Prefs.getBooleanPref(USE_NANS_KEY, true);
	}
	/**
	 * Adds a listener for changes to ignore stat calculations of NaNs.
	 */
	public static void addUseNaNsForStatCalculationsListener(PrefListener listener){
	    Prefs.addListener(listener, USE_NANS_KEY);
	}
	/**
	 * Removes a listener for changes to ignore stat calculations of NaNs.
	 */
	public static void removeUseNaNsForStatCalculationsListener(PrefListener listener){
	    Prefs.removeListener(listener, USE_NANS_KEY);
	}
	/**
	 * Sets the limit on the number if array elements over which stats
	 * calculations will be performed. 
	 */
	public static void setStatCalculationsNumelLimit(int numelLimit){
	    // Stored as given, with no range check. Zero or negative values are kept.
	    Prefs.setIntegerPref(STAT_NUMEL_LIMIT, numelLimit);
	}
	/**
	 * Returns the numel limit for stats calcuations. 
	 */
	public static int getStatCalculationsNumelLimit(){
	    return Prefs.getIntegerPref(STAT_NUMEL_LIMIT, STAT_NUMEL_LIMIT_DEFAULT);
	}
	/**
	 * Adds a listener for changes to the stats numel limit. 
	 */
	public static void addStatCalculationsNumelLimitListener(PrefListener listener){
	    Prefs.addListener(listener, STAT_NUMEL_LIMIT);
	}
	/**
	 * Removes a listener for changes to the stats numel limit. 
	 */
	public static void removeStatCalculationsNumelLimitListener(PrefListener listener){
	    Prefs.removeListener(listener, STAT_NUMEL_LIMIT);
	}
}
