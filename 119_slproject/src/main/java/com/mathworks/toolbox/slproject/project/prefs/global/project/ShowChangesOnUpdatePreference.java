/*
 * Boolean preference for showing changes on update, stored under a public sub-key with a default
 * of true. BooleanKeyedPreferenceItem handles all storage.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.project;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class ShowChangesOnUpdatePreference extends BooleanKeyedPreferenceItem {
    public static final String SUB_KEY = "_ShowChangesOnUpdate";
    private static final boolean DEFAULT_ENTRY = true;
    
    public ShowChangesOnUpdatePreference() {
        super(SUB_KEY, DEFAULT_ENTRY);
    }
    
    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.files.showChangesOnUpdate");
    }
}
