/*
 * Builds relative working-folder references from absolute paths. createFor relativizes the path
 * against the project root and tags the result with the key given to the constructor, so every
 * reference from one factory shares that key.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.storage;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;

import java.io.File;

public class RelativeWorkingFolderReferenceFactory implements FolderReferenceFactory<WorkingFolderReference> {

    private final String fKey;

    public RelativeWorkingFolderReferenceFactory(String key) {
        this.fKey = key;
    }

    @Override
    public WorkingFolderReference createFor(File path, File projectRoot) throws ProjectException {
        try {
            final String relativePath;
            relativePath = FileUtil.relativize(projectRoot, path);
            return new RelativeWorkingFolderReference(relativePath, projectRoot, fKey){
            };
        } catch (Exception e) {
            // Any failure while relativizing or constructing is wrapped as a CoreProjectException,
            // so callers only ever see a ProjectException.
            throw new CoreProjectException(e);
        }
    }
}
