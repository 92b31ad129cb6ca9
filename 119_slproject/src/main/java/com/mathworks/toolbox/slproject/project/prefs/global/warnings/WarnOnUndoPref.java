/*
 * Defines a key-only boolean warning preference, on by default, under the sub key _WarnOnUndo.
 * getName looks up a localized label, and WarningPreferenceGroup places it second.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.warnings;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class WarnOnUndoPref extends BooleanKeyedPreferenceItem
{
    public static final String SUB_KEY = "_WarnOnUndo";
    
    private static final boolean DEFAULT_ENTRY = true;
    
    public WarnOnUndoPref()
    {
        super(SUB_KEY, DEFAULT_ENTRY);
    }
    
    public String getName()
    {
        return SlProjectResources.getString("prefs.warning.canNotUndo");
    }
}
