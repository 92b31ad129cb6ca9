package com.mathworks.cmlink.util.prefs;

import com.mathworks.services.Prefs;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): which adapter factory a sandbox folder was made with, kept in the host's preferences. */
public class CMAdapterPreference {

    private static final String PREFIX = "CMAdapterFactoryFor_";

    public void setAdapterClass(File folder, Class<?> factoryClass) {
        Prefs.setStringPref(PREFIX + folder.getAbsolutePath(), factoryClass.getName());
    }
}
