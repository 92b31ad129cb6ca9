/*
 * Each constant wraps one boolean preference key. get reads the key through Prefs with a default
 * of true, and set writes it back.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.services.Prefs;

/**
 *  Enumeration of all preferences for the confirmation dialog.
 */
public enum ConfirmationDialogPreference
{
    RESTART_ON_CLUSTER_CHANGE("PCT_RestartPool_ClusterChange"),
    RESTART_ON_PREFERRED_SIZE_CHANGE("PCT_RestartPool_PrefSizeChange");

    private final String fPreferenceKey;

    private ConfirmationDialogPreference(String key)
    {
        fPreferenceKey = key;
    }

    public String getPreferenceKey()
    {
        return fPreferenceKey;
    }

    public boolean get()
    {
        // A key that has never been stored reads as true.
        return Prefs.getBooleanPref(fPreferenceKey, true);
    }

    public void set(boolean prefValue)
    {
        Prefs.setBooleanPref(fPreferenceKey, prefValue);
    }
}
