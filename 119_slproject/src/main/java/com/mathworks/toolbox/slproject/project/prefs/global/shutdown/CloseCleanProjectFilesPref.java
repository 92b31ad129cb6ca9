/*
 * Defines a boolean preference item, on by default, that hands the sub key closeModelsWithProject,
 * a dotted setting path and the default to its superclass, and shows a localized label.
 * ShutdownPreferenceGroup adds it only when file predicate providers exist.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.shutdown;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class CloseCleanProjectFilesPref extends BooleanKeyedPreferenceItemSyncedToSetting
{
    public static final String SUB_KEY = "closeModelsWithProject";

    private static final String SETTING_STRING = "matlab.project.shutdown.CloseSavedFilesEnabled";

    private static final boolean DEFAULT_ENTRY = true;

    public CloseCleanProjectFilesPref()
    {
        super(SUB_KEY, SETTING_STRING, DEFAULT_ENTRY);
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getString("prefs.closeProject.closeModels");
    }
}
