/*
 * Boolean preference stored under the _EnableWelcomePage sub-key. DEFAULT_VALUE true is passed to
 * BooleanKeyedPreferenceItem as the default entry, so the page starts enabled. The display name is
 * read from the resource bundle.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.creation;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * Preference setting, which controls whether or not the Welcome Page is shown.
 */
public class WelcomePagePreference extends BooleanKeyedPreferenceItem {
    private final static String SUB_KEY = "_EnableWelcomePage";
    private final static boolean DEFAULT_VALUE = true;

    public WelcomePagePreference() {
        super(SUB_KEY, DEFAULT_VALUE);
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.createProject.welcomePage");
    }
}
