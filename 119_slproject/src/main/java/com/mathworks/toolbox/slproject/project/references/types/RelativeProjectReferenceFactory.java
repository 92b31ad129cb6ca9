/*
 * Builds a relative project reference for a folder against a root. It first probes with java.nio
 * whether any relative path between the two exists. When none does, for example when the folder is
 * on a different Windows drive from the root, the probe throws a ProjectException carrying a
 * message key and both absolute paths.
 */
package com.mathworks.toolbox.slproject.project.references.types;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.RelativeProjectReference;

import java.io.File;

public class RelativeProjectReferenceFactory implements FolderReferenceFactory<ProjectReference>
{
    @Override
    public ProjectReference createFor(File folder, File root)
        throws ProjectException
    {
        try
        {
            checkRelativePathPossible(folder, root);
            String relativePath = FileUtil.relativize(root, folder);
            return new RelativeProjectReference(relativePath, root);
        }
        catch (ProjectException e)
        {
            // Rethrown as is, so the detailed no-common-root exception is not rewrapped by the
            // generic handler below.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, such as from FileUtil.relativize or the constructor, is wrapped.
            throw new CoreProjectException(e);
        }
    }

    // relativize() throws IllegalArgumentException when the two paths have no common root.
    private void checkRelativePathPossible(File folder, File root) throws ProjectException
    {
        try
        {
            // Only a possible exception matters here and the result is discarded. A mix of one
            // absolute and one relative path also fails at this point.
            folder.toPath().relativize(root.toPath());
        }
        catch (IllegalArgumentException iae)
        {
            throw new CoreProjectException("view.references.relative.add.exception.noCommonRoot.details",
                                           folder.getAbsolutePath(),
                                           root.getAbsolutePath(),
                                           iae);
        }
    }
}
