/*
 * A boolean preference item stored under the sub-key "_ReferenceView" and off by default. isOn
 * reads the current value through a fresh instance on each call.
 */
package com.mathworks.toolbox.slproject.project.references.pref;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;

public class ReferenceViewFeature extends BooleanKeyedPreferenceItem
{
    public static final String SUB_KEY = "_ReferenceView";
    private static final boolean DEFAULT_ENTRY=false;

    public ReferenceViewFeature() {
        super(SUB_KEY, DEFAULT_ENTRY);
    }

    public String getName()
    {
        return "Reference View";
    }

    public static boolean isOn()
    {
        return new ReferenceViewFeature().getValue();
    }
}
