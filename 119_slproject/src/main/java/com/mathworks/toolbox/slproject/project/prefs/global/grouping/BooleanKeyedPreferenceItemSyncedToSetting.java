/*
 * Boolean item backed by a Boolean setting: values pass unchanged between the item and the
 * setting, and only the mirrored preference string goes through BooleanMapUtil.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;

/**
 * View the project preference as {@link Boolean}, but read and store the value from a settings framework
 */
public abstract class BooleanKeyedPreferenceItemSyncedToSetting extends KeyedPreferenceItemSyncedToSetting<Boolean, Boolean>
{
    public BooleanKeyedPreferenceItemSyncedToSetting(String shortKey, String settingKey, Boolean defaultValue)
    {
        super(shortKey, settingKey, defaultValue);
    }

    @Override
    protected Boolean convertValueToSetting(Boolean value)
    {
        return value;
    }

    @Override
    protected Boolean convertSettingToValue(Boolean value)
    {
        return value;
    }

    /**
     * Called from the base constructor and from the setting listener to build the stored string,
     * so it runs before this subclass finishes construction.
     */
    @Override
    protected String convertSettingToString(Boolean value)
    {
        return BooleanMapUtil.convert(value);
    }

    @Override
    public Class<Boolean> getType()
    {
        return Boolean.class;
    }
}
