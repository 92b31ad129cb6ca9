package com.mathworks.cmlink.util.prefs;

import com.mathworks.services.Prefs;

import java.io.File;

/*
 * Stand-in for the host's source-control link library (not in any part): which adapter factory a
 * sandbox folder was made with, kept in the host's preferences; a folder can also be marked as
 * using no adapter.
 */
public class CMAdapterPreference {

    private static final String PREFIX = "CMAdapterFactoryFor_";
    private static final String NO_ADAPTER = "<none>";

    public void setAdapterClass(File folder, Class<?> factoryClass) {
        Prefs.setStringPref(PREFIX + folder.getAbsolutePath(), factoryClass.getName());
    }

    /** The factory class name kept for the folder, the no-adapter entry, or null when none is kept. */
    public String getAdapterClass(File folder) {
        return Prefs.getStringPref(PREFIX + folder.getAbsolutePath(), null);
    }

    public void setNoAdapterEntry(File folder) {
        Prefs.setStringPref(PREFIX + folder.getAbsolutePath(), NO_ADAPTER);
    }

    public static boolean isNoAdapterEntry(String adapterClass) {
        return NO_ADAPTER.equals(adapterClass);
    }
}
