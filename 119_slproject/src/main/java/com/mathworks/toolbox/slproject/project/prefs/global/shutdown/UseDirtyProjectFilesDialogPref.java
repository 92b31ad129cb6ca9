/*
 * Defines a boolean preference item, true by default, that ShutdownPreferenceGroup always adds
 * first. Its superclass receives the sub key useDirtyProjectFilesDialog, a dotted setting path and
 * the default, and getName looks up a localized label.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.shutdown;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class UseDirtyProjectFilesDialogPref extends BooleanKeyedPreferenceItemSyncedToSetting
{
    public static final String SUB_KEY = "useDirtyProjectFilesDialog";

    private static final String SETTING_STRING = "matlab.project.shutdown.UnsavedFilesWarningEnabled";

    private static final boolean DEFAULT_ENTRY = true;

    public UseDirtyProjectFilesDialogPref()
    {
        super(SUB_KEY, SETTING_STRING, DEFAULT_ENTRY);
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getString("prefs.closeProject.useDirtyProjectFilesDialog");
    }
}
