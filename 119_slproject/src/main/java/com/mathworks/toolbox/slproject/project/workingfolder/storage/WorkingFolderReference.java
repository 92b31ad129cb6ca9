package com.mathworks.toolbox.slproject.project.workingfolder.storage;

import com.mathworks.toolbox.slproject.project.references.FolderReference;

/**
 * A folder reference that also exposes a key identifying the working folder.
 */
public interface WorkingFolderReference extends FolderReference {

    /**
     * Returns key which serves as a reference to the working folder
     */
    String getKey();

}
