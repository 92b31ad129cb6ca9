/*
 * Defines a boolean preference item, true by default, that passes a sub key, a dotted setting path
 * and the default to its superclass. StartupPreferenceGroup adds it only when file predicate
 * providers exist.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.startup;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class RecreateMissingEmptyFoldersPreference extends BooleanKeyedPreferenceItemSyncedToSetting
{
    /**
     * Private, unlike the sub keys of the sibling items, so no other class can refer to it.
     */
    private static final String SUB_KEY = "RecreateEmptyMissingFolders";

    private static final String SETTING_STRING = "matlab.project.startup.RecreateMissingEmptyFolders";

    private static final boolean DEFAULT_ENTRY = true;

    public RecreateMissingEmptyFoldersPreference()
    {
        super(SUB_KEY, SETTING_STRING, DEFAULT_ENTRY);
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getString("prefs.startProject.restoreEmptyMissingFolders");
    }

}
