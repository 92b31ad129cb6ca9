/*
 * Boolean preference on a project instance storage under the key
 * "DependencyLinksPanelMinimizedPref", with a default of false; getName reports that same key, so
 * the name and the key are one string.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

public class DependencyLinksPanelMinimizedPref extends BooleanKeyedInstancePreferenceItem {

    public DependencyLinksPanelMinimizedPref(ProjectInstancePreferenceStorage storage) {
        super(storage, "DependencyLinksPanelMinimizedPref", false);
    }

    @Override
    public String getName() {
        return getKey();
    }
}
