/*
 * Tree node for one project path entry. Relative references are shown in the platform's path form,
 * and the project root itself gets a bracketed localized label. Other references keep the
 * superclass name.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.path;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.project.GUI.references.list.ReferencedFoldersNode;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class PathFolderNode extends ReferencedFoldersNode {
    
    public PathFolderNode(FolderReference folderReference) {
        super(folderReference);
    }
    
    @Override
    public String getName() {
        String name;
        // isAssignableFrom also matches subclasses of RelativeFolderReference, so they get the
        // same treatment.
        if (RelativeFolderReference.class.isAssignableFrom(fProjectReference.getClass())) {
            name = FileUtil.makeCrossPlatformRelativePathPlatformSpecific(super.getName());
            // An empty or "." relative path denotes the project root itself, so "." becomes "["
            // plus the workingFolder.projectRoot string plus "]".
            if (name.isEmpty() || name.equals(".")) {
                name = "[" + SlProjectResources.getString("workingFolder.projectRoot") + "]";
            }
        } else {
            name = super.getName();
        }
        
        return name;
    }
}
