package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

public class ShortcutGroupMinimizedPreference extends BooleanKeyedInstancePreferenceItem {

    public ShortcutGroupMinimizedPreference(ProjectInstancePreferenceStorage storage) {
        // The group starts not minimized; getName returns this key, so renaming it changes the
        // stored entry.
        super(storage, "ShortcutGroupMinimizedPreference", false);
    }

    @Override
    public String getName() {
        return getKey();
    }
}
