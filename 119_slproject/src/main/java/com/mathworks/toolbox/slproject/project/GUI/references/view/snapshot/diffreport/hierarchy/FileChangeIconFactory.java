/*
 * Maps a change's type identifier to the icon shown for it in the comparison tree, using a table
 * filled once in the constructor and only read afterwards.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class FileChangeIconFactory {
    Map<String, Icon> fIconMap = new HashMap<String, Icon>();

    public FileChangeIconFactory() {
        // File content changes map to a null icon, so getIconFor returns null for them, just as it
        // does for any type ID missing from the table.
        fIconMap.put("1FileContentChange", null);
        fIconMap.put("3ProjectStatusChange", SlProjectIcons.getIcon("icon.project"));
        fIconMap.put("5FileLabelChange", SlProjectIcons.getIcon("icon.fileMetadataLabel"));
        fIconMap.put("2ProjectPathChange", IconEnumerationUtils.getIcon("set_path_ts_16"));
    }


    public Icon getIconFor(ProjectChange change) {
        return fIconMap.get(change.getTypeID());
    }
}
