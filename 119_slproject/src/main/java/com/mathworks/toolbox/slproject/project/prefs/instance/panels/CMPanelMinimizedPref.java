/*
 * Boolean preference keyed and named "CMPanelMinimizedPref" with a default of false;
 * createAmnesticPref builds one on a NeverSavedPreferenceStorage instead of storage supplied by
 * the caller.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.toolbox.slproject.project.prefs.NeverSavedPreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

public class CMPanelMinimizedPref extends BooleanKeyedInstancePreferenceItem {

    public CMPanelMinimizedPref(PreferenceStorage storage) {
        super(storage, "CMPanelMinimizedPref", false);
    }

    @Override
    public String getName() {
        return getKey();
    }

    public static CMPanelMinimizedPref createAmnesticPref() {
        return new CMPanelMinimizedPref(new NeverSavedPreferenceStorage());
    }
}
