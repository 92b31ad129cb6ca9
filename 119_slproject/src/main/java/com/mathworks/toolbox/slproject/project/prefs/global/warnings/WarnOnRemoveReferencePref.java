/*
 * Defines a key-only boolean warning preference under the sub key _WarnOnRemoveReference, true by
 * default, with a localized label from getName. It is the last of the four items
 * WarningPreferenceGroup builds.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.warnings;

import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class WarnOnRemoveReferencePref extends BooleanKeyedPreferenceItem
{
    public static final String SUB_KEY = "_WarnOnRemoveReference";

    private static final boolean DEFAULT_ENTRY = true;

    public WarnOnRemoveReferencePref()
    {
        super(SUB_KEY, DEFAULT_ENTRY);
    }

    public String getName()
    {
        return SlProjectResources.getString("prefs.warning.removeReference");
    }
}
