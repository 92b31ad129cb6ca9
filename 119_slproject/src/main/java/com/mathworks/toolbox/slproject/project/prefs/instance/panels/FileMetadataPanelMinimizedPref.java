/*
 * Boolean preference on a project instance storage under the key "FileMetadataPanelMinimizedPref";
 * unlike the sibling panel preferences its default is true, and getName returns the key itself.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;

public class FileMetadataPanelMinimizedPref extends BooleanKeyedInstancePreferenceItem {

    public FileMetadataPanelMinimizedPref(ProjectInstancePreferenceStorage storage) {
        super(storage, "FileMetadataPanelMinimizedPref", true);
    }

    @Override
    public String getName() {
        return getKey();
    }
}
