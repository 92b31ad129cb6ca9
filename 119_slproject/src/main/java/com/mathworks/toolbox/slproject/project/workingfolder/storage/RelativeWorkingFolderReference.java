/*
 * A working-folder reference stored as a path relative to the project root; its lookup key is the
 * UUID passed to the constructor.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.storage;

import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReference;

import java.io.File;

public class RelativeWorkingFolderReference extends RelativeFolderReference implements WorkingFolderReference {
    public RelativeWorkingFolderReference(String relativePath, File projectRoot, String uuid) {
        super(relativePath, projectRoot, uuid);
    }

    @Override
    public String getKey() {
        return getUUID();
    }
}
