package com.mathworks.toolbox.slproject.project.prefs.global.warnings;

import com.mathworks.toolbox.slproject.project.prefs.global.EventListeningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.BooleanKeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Arrays;

public class WarningPreferenceGroup extends EventListeningPreferenceGroup
{
    public WarningPreferenceGroup()
    {
        // Every warning is a key-only boolean, so the list is typed to BooleanKeyedPreferenceItem.
        // A mutable copy of the fixed-size list is passed.
        super(SlProjectResources.getString("prefs.warning.group"),
              new ArrayList<BooleanKeyedPreferenceItem>(Arrays.asList(
                      new WarnOnUpdatePref(),
                      new WarnOnUndoPref(),
                      new WarnOnOpenPref(),
                      new WarnOnRemoveReferencePref())));
    }
}
