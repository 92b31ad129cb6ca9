/*
 * Defines a key-only boolean warning preference under the sub key _WarnOnUpdate with a default of
 * true, held here as DEFAULT_VALUE. WarningPreferenceGroup places it first.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.warnings;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class WarnOnUpdatePref extends BooleanKeyedPreferenceItem
{
    public static final String SUB_KEY = "_WarnOnUpdate";

    private static final boolean DEFAULT_VALUE = true;

    public WarnOnUpdatePref()
    {
        super(SUB_KEY, DEFAULT_VALUE);
    }

    public String getName()
    {
        return SlProjectResources.getString("prefs.warning.alwaysUpdate");
    }
}
