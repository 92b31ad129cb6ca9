/*
 * Boolean preference on a project instance storage, defaulting to false, stored under the key
 * "ModifiedFilesPanelMinimized", which getName also returns; that key lacks the Pref ending of the
 * class name.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

public class ModifiedFilesPanelMinimizedPref extends BooleanKeyedInstancePreferenceItem {

    public ModifiedFilesPanelMinimizedPref(ProjectInstancePreferenceStorage storage) {
        super(storage, "ModifiedFilesPanelMinimized", false);
    }

    @Override
    public String getName() {
        return getKey();
    }
}
