package com.mathworks.toolbox.slproject.project.prefs.global.warnings;

import com.mathworks.toolbox.slproject.project.prefs.global.EventListeningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Arrays;

public class WarningPreferenceGroup extends EventListeningPreferenceGroup
{
    public WarningPreferenceGroup()
    {
        // Every warning is a key-only boolean, held in a list of the group's item type.
        // A mutable copy of the fixed-size list is passed.
        super(SlProjectResources.getString("prefs.warning.group"),
              new ArrayList<KeyedPreferenceItem<?>>(Arrays.asList(
                      new WarnOnUpdatePref(),
                      new WarnOnUndoPref(),
                      new WarnOnOpenPref(),
                      new WarnOnRemoveReferencePref())));
    }
}
