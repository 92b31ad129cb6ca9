/*
 * Project-creation preference group holding four items: the default project folder, the default
 * metadata manager, the metadata root and the welcome page. Its name comes from the resource
 * bundle, and the base constructor syncs each item with global preference events.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.creation;

import com.mathworks.toolbox.slproject.project.prefs.global.EventListeningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Arrays;

public class CreationPreferenceGroup extends EventListeningPreferenceGroup {
    public CreationPreferenceGroup() {
        super(SlProjectResources.getString("prefs.createProject.group"), new ArrayList<KeyedPreferenceItem<?>>(Arrays.asList(
            new DefaultProjectFolderPref(),
            new ProjectMetadataPreference(),
            new MetadataRootPreference(),
            new WelcomePagePreference()
        )));
    }
}
