/*
 * Ties one metadata file to a project manager for merging. At construction it builds a path
 * manager from the project root and a distributed metadata path handler from the project
 * definition directory. getFileInProject turns the metadata file into a MetadataPath and resolves
 * that path to a file under the project root. ensureThatMergeCanBeDoneInProject throws
 * ProjectComparisonException when the canonical path of the metadata file does not lie inside the
 * definition directory.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.merge;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.StandardMetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedMetadataPathHandler;
import com.mathworks.toolbox.slprojectcomparison.slproject.exceptions.ProjectComparisonException;

import java.io.File;
import java.io.IOException;

public class ProjectMergeUtilities
{
    private final MetadataPathManager fPathManager;
    private final DistributedMetadataPathHandler fDistributedMetadataPathHandler;
    private final File fMetadataFile;
    private final ProjectManager fProjectManager;

    public ProjectMergeUtilities(File metadataFile, ProjectManager projectManager)
    {
        this.fMetadataFile = metadataFile;
        this.fProjectManager = projectManager;
        // The project root and definition directory are read once, here, and both managers keep
        // using those values afterwards.
        fPathManager = new StandardMetadataPathManager(this.fProjectManager.getProjectRoot());
        fDistributedMetadataPathHandler = new DistributedMetadataPathHandler(
                this.fProjectManager.getProjectDefinitionDir());
    }

    /**
     * Gets the file in the current project.
     */
    public File getFileInProject() throws ProjectException
    {
        // Both steps can throw ProjectException, which is passed on to the caller.
        MetadataPath path = fDistributedMetadataPathHandler.getPath(fMetadataFile);
        return fPathManager.getFile(path);
    }

    /**
     * Throws an exception if the merge cannot be performed in the currently opened project.
     */
    public void ensureThatMergeCanBeDoneInProject() throws ProjectException
    {
        File fileDir = fProjectManager.getProjectDefinitionDir();
        // Callers run this check before merging, so that a metadata file from another project's
        // definition directory is rejected.
        if (!isFileChildOfDir(fMetadataFile, fileDir))
        {
            // The argument is a message key, not display text.
            throw new ProjectComparisonException("error.merge.metadataFileNotInCurrentProject");
        }
    }

    private static boolean isFileChildOfDir(File file, File dir)
    {
        // A string prefix test on the two paths, where the prefix ends at a path separator. For
        // example, /p/defs/a.xml counts as being under /p/defs.
        String filePath = getCanonicalPath(file);
        String dirPath = getCanonicalPath(dir);
        // The definition directory itself also counts as being inside it.
        if (filePath.equals(dirPath))
        {
            return true;
        }
        // Adding the separator stops /p/defs2/a.xml from matching /p/defs. The endsWith test
        // avoids doubling the separator when the directory is a root such as "/".
        if (!dirPath.endsWith(File.separator))
        {
            dirPath += File.separator;
        }
        return filePath.startsWith(dirPath);
    }

    private static String getCanonicalPath(File file)
    {
        try
        {
            // Canonical paths resolve ".." and symbolic links, so two spellings of the same
            // location compare equal.
            return file.getCanonicalPath();
        }
        catch (IOException e)
        {
            // If canonicalisation fails, the unresolved absolute path is used, so the comparison
            // still returns a result instead of throwing.
            return file.getAbsolutePath();
        }
    }
}
