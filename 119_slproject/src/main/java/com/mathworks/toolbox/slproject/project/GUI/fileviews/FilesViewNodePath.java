/*
 * Fixed navigation path for the files view node, with one segment holding the localized files node
 * name.
 */
package com.mathworks.toolbox.slproject.project.GUI.fileviews;

import com.mathworks.toolbox.slproject.project.GUI.projectui.ImmutableProjectViewNodePath;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

class FilesViewNodePath extends ImmutableProjectViewNodePath {
    FilesViewNodePath() {
        super(new String[]{SlProjectResources.getString("ui.ProjectSelectionTree.nodeName.files")});
    }
}
