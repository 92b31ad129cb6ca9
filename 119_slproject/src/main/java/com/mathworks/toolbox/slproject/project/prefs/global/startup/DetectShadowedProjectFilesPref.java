/*
 * Defines a boolean preference item, true by default, that hands the sub key
 * detectShadowedProjectFiles, a dotted setting path and the default to its superclass.
 * StartupPreferenceGroup includes it only when file predicate providers exist, and getName returns
 * a localized label.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.startup;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class DetectShadowedProjectFilesPref extends BooleanKeyedPreferenceItemSyncedToSetting
{
    public static final String SUB_KEY = "detectShadowedProjectFiles";

    private static final String SETTING_STRING = "matlab.project.startup.DetectShadowedFilesEnabled";

    private static final boolean DEFAULT_ENTRY = true;

    public DetectShadowedProjectFilesPref()
    {
        super(SUB_KEY, SETTING_STRING, DEFAULT_ENTRY);
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getString("prefs.startProject.shadowedFiles");
    }
}
