/*
 * Builds a relative folder reference by relativizing the folder against the root and storing that
 * path with no identifier.
 */
package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;

import java.io.File;

public class RelativeFolderReferenceFactory implements FolderReferenceFactory<FolderReference>
{
    @Override
    public FolderReference createFor(File folder, File root)
        throws ProjectException
    {
        try
        {
            String relativePath = FileUtil.relativize(root, folder);
            return new RelativeFolderReference(relativePath, root);
        }
        catch (Exception e)
        {
            // Any failure from relativize or from the constructor, checked or unchecked, is
            // rethrown wrapped in a CoreProjectException.
            throw new CoreProjectException(e);
        }
    }
}
