/*
 * Global preference under the RecentProjects sub-key, built with DEFAULT_ENTRY as its single
 * string value.
 */
package com.mathworks.toolbox.slproject.project.prefs.global;

public class RecentProjectPreference extends ProjectGlobalPreferenceManager {
    private static final String SUB_KEY = "RecentProjects";
    private static final String DEFAULT_ENTRY = "";

    public RecentProjectPreference() {
        super(SUB_KEY,DEFAULT_ENTRY);
    }
}
