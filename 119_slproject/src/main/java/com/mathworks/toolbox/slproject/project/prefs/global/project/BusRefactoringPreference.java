/*
 * Boolean preference for bus refactoring, stored under a sub-key and synced to a named setting,
 * with a default of enabled. The base class does all storing and syncing.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.project;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class BusRefactoringPreference extends BooleanKeyedPreferenceItemSyncedToSetting {
    private static final String SUB_KEY = "_EnableBusRefactoring";
    private static final String SETTING_STRING = "matlab.project.refactoring.BusRenameEnabled";
    private static final boolean DEFAULT_ENTRY = true;

    public BusRefactoringPreference() {
        // ProjectPreferenceGroup adds this item only when drool predicate providers are present.
        super(SUB_KEY, SETTING_STRING, DEFAULT_ENTRY);
    }
    
    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.files.enableBusRefactorings");
    }
}
