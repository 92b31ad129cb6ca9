package com.mathworks.services;

import com.mathworks.util.FileUtils;

import java.util.List;

/*
 * Stand-in for the host's com.mathworks.services.PrefUtils (in no part): helpers over the settings
 * of Prefs. Called members only.
 */
public final class PrefUtils {
    private PrefUtils() {
    }

    /** The files of the list kept under the key (paths joined by the path separator). */
    public static List readFileList(String key, boolean existingOnly) {
        return FileUtils.readFileList(Prefs.getStringPref(key), existingOnly);
    }
}
