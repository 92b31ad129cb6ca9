/*
 * Defines a key-only boolean warning preference, true by default, with the sub key _WarnOnOpen and
 * a localized label. No setting path is passed to the superclass, and WarningPreferenceGroup lists
 * it third.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.warnings;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class WarnOnOpenPref extends BooleanKeyedPreferenceItem
{
    public static final String SUB_KEY = "_WarnOnOpen";

    private static final boolean DEFAULT_ENTRY = true;

    public WarnOnOpenPref()
    {
        super(SUB_KEY, DEFAULT_ENTRY);
    }

    public String getName()
    {
        return SlProjectResources.getString("prefs.warning.openCanClose");
    }
}
