/*
 * Acts as a diff path node for one working folder reference, named by its stored path.
 */
package com.mathworks.toolbox.slproject.project.snapshot.workingfolder;

import com.mathworks.toolbox.slproject.project.snapshot.UniquePath;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;

public class WorkingFolderDiffPath extends UniquePath<WorkingFolderReference> {
    public WorkingFolderDiffPath(WorkingFolderReference workingFolder) {
        super(workingFolder);
    }

    /**
     * Uses the stored path string as the node name, matching how ReferenceDiffPath names project
     * references.
     */
    public String getName() {
        return getRawPath().getStoredPath();
    }
}
