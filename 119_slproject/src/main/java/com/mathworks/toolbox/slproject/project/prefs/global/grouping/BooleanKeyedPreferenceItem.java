/*
 * Exposes a Boolean project preference whose value is kept as a string under the full key from
 * KeyedPreferenceItem, and converts with BooleanMapUtil on every read and write.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.slproject.project.prefs.global.ProjectGlobalPreferenceManager;

/**
 * View the project preference as {@link Boolean}, but it is stored as a {@link String}.
 */
public abstract class BooleanKeyedPreferenceItem extends KeyedPreferenceItem<Boolean>
{
    private final ProjectGlobalPreferenceManager fPreferenceManager;

    public BooleanKeyedPreferenceItem(String shortKey, boolean defaultValue)
    {
        super(shortKey);
        // getKey() works here because super(shortKey) has already built the full key, and the
        // default is turned into its string form before the manager receives it.
        fPreferenceManager = new ProjectGlobalPreferenceManager(getKey(), BooleanMapUtil.convert(Boolean.valueOf(defaultValue)));
    }

    @Override
    public void setValue(Boolean value)
    {
        fPreferenceManager.setString(BooleanMapUtil.convert(value));
    }

    @Override
    public Boolean getValue()
    {
        return BooleanMapUtil.convert(fPreferenceManager.getString());
    }

    @Override
    public Class<Boolean> getType()
    {
        return Boolean.class;
    }
}
