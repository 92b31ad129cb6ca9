/*
 * Exposes a collection of preference groups, the unit that ApplyablePreferenceSet wraps.
 */
package com.mathworks.toolbox.slproject.project.prefs;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;

import java.util.Collection;

public interface PreferenceSet
{
    Collection<PreferenceGroup> getPreferenceGroups();
}
