package com.mathworks.toolbox.slproject.project.prefs.global;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * Global boolean preference acting as a project feature flag.
 */
public class FeaturePreference extends BooleanKeyedPreferenceItem {

    /**
     * Sub-key under which the flag is stored.
     */
    public static final String SUB_KEY = "simulinkProjectFeatureFlag";

    /**
     * The feature stays off until the preference is set.
     */
    private static final boolean DEFAULT_ENTRY = false;

    /**
     * @return the name of the preference.
     */
    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.featureFlag");
    }

    public FeaturePreference() {
        super(SUB_KEY, DEFAULT_ENTRY);
    }
}
