/*
 * Boolean preference for automatic rename refactoring whose synced setting is held as an Integer.
 * The three overrides convert between the two forms, and the default of 1 means enabled.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.project;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItemSyncedToSetting;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class RefactoringPreference extends KeyedPreferenceItemSyncedToSetting<Boolean, Integer> {
    private static final String SUB_KEY = "_EnableRefactorings";
    private static final String SETTING_STRING = "matlab.project.refactoring.AutoRenameEnabled";
    private static final Integer DEFAULT_ENTRY = Integer.valueOf(1);
    
    public RefactoringPreference() {
        super(SUB_KEY, SETTING_STRING, DEFAULT_ENTRY);
    }
    
    @Override
    public String getName() {
        return SlProjectResources.getString("prefs.files.enableRefactorings");
    }

    @Override
    protected Integer convertValueToSetting(Boolean value) {
        // true maps to 1 and false to 0; a null value would throw on unboxing.
        return Integer.valueOf((value.booleanValue() ? 1 : 0));
    }
    
    @Override
    protected Boolean convertSettingToValue(final Integer num) {
        // Any non-zero number reads as true, so 1 and 2 both give true and only 0 gives false.
        return num.intValue() != 0;
    }
    
    @Override
    protected String convertSettingToString(Integer setting) {
        // Decimal text of the setting, for example 1 becomes "1".
        return Integer.toString(setting.intValue());
    }

    public Class<Boolean> getType() {
        return Boolean.class;
    }
}
