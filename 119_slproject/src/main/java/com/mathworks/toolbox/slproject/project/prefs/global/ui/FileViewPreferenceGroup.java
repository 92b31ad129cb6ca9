/*
 * Groups the three file-view integer items under a localized title, in the order category auto-add
 * limit, undo stack limit, then file list row limit.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.ui;

import com.mathworks.toolbox.slproject.project.prefs.global.EventListeningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Arrays;

public class FileViewPreferenceGroup extends EventListeningPreferenceGroup
{
    public FileViewPreferenceGroup()
    {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before being handed over.
        super(SlProjectResources.getString("prefs.ui.group"),
              new ArrayList<KeyedPreferenceItem<?>>(Arrays.asList(
                      new CategoryColumnAutoAddLimit(),
                      new UndoStackLimitPreference(),
                      new FileListViewRowLimitPreference())));
    }
}
