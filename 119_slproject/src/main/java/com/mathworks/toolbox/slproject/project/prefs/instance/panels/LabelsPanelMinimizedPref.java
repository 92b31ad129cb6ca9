/*
 * Boolean preference on a project instance storage under the key "LabelsPanelMinimizedPref",
 * defaulting to false, whose getName returns that key, so one string identifies it both in storage
 * and by name.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

public class LabelsPanelMinimizedPref extends BooleanKeyedInstancePreferenceItem {

    public LabelsPanelMinimizedPref(ProjectInstancePreferenceStorage storage) {
        super(storage, "LabelsPanelMinimizedPref", false);
    }

    @Override
    public String getName() {
        return getKey();
    }
}
