/*
 * Defines a boolean preference item for dependency settings, with a default value supplied by the
 * caller.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.preferences.global;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;

public class BooleanDependencyPreferenceItem extends BooleanKeyedPreferenceItem
{
    public BooleanDependencyPreferenceItem(String key,
                                           boolean defaultValue)
    {
        // The stored key is the caller's key with "Dependency" prepended, so key "Foo" is stored
        // as "DependencyFoo".
        super("Dependency" + key, defaultValue);
    }

    public String getName()
    {
        return "";
    }
}
