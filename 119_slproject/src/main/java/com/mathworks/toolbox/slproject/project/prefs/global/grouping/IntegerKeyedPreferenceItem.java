/*
 * Exposes an Integer project preference stored as a decimal string under the full key, and parses
 * that string back on every read.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.grouping;

import com.mathworks.toolbox.slproject.project.prefs.global.ProjectGlobalPreferenceManager;

/**
 * View the project preference as {@link Integer}, but it is stored as a {@link String}.
 */
public abstract class IntegerKeyedPreferenceItem extends KeyedPreferenceItem<Integer>
{
    private final ProjectGlobalPreferenceManager fPreferenceManager;

    public IntegerKeyedPreferenceItem(String shortKey, int defaultValue)
    {
        super(shortKey);
        fPreferenceManager = new ProjectGlobalPreferenceManager(getKey(), Integer.toString(defaultValue));
    }

    @Override
    public void setValue(Integer value)
    {
        // A null value throws NullPointerException at intValue(); for example, 42 is written as
        // "42".
        fPreferenceManager.setString(Integer.toString(value.intValue()));
    }

    @Override
    public Integer getValue()
    {
        // Integer.decode also accepts hex and leading-zero octal forms, so "0x10" reads as 16, and
        // a non-numeric stored string throws NumberFormatException.
        return Integer.decode(fPreferenceManager.getString());
    }

    @Override
    public Class<Integer> getType()
    {
        return Integer.class;
    }
}
