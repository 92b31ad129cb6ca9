/*
 * Node for a file the project does not manage. Its status is computed once in the constructor and
 * stored. Files under the project definition directory, or a launcher file sitting directly in the
 * project root, get PROJECT_METADATA; all others get NOT_IN_PROJECT. Because the status is stored,
 * later changes on disk do not alter the status of an existing node.
 */
package com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy;

import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;

/**
 * Implements a file that is not managed by the project
 */
class ProjectUnmanagedNode extends AbstractProjectNode
{
    private final ProjectNodeStatus fStatus;

    ProjectUnmanagedNode(File file, ProjectManager projectManager)
    {
        super(file, projectManager);

        // Runs after super, which sets fProjectManager; isBookmarkFile reads that field through
        // getStatus.
        fStatus = getStatus(file, projectManager.getProjectDefinitionDir());
    }

    private ProjectNodeStatus getStatus(final File file, final File projectDefinitionDir)
    {
        if (isParentFile(projectDefinitionDir, file) || isBookmarkFile(file)) {
            return ProjectNodeStatus.PROJECT_METADATA;
        } else {
            return ProjectNodeStatus.NOT_IN_PROJECT;
        }
    }

    /**
     * Prefix test on absolute paths, ending at a separator boundary. With "/p/res", both
     * "/p/res/a.xml" and "/p/res" itself match, but "/p/resx" does not. The length check keeps
     * substring from throwing.
     */
    private static boolean isParentFile(File canonicalFile1, File file2)
    {
        final String filePath1 = canonicalFile1.getAbsolutePath();
        final String filePath2 = file2.getAbsolutePath();
        final int filePath1Length = filePath1.length();

        // The last clause handles a root that already ends in a separator: with filePath1 "/"
        // (length 1) and filePath2 "/a", the character at index 1 is 'a', but "/" ends with the
        // separator, so it matches.
        return filePath1Length <= filePath2.length() && (filePath2.substring(0, filePath1Length).equals(filePath1))
                && (filePath1Length == filePath2.length()
                    || filePath2.charAt(filePath1Length) == File.separatorChar
                    || filePath1.endsWith(File.separator));
    }

    private boolean isBookmarkFile(final File file)
    {
        final File projectRoot = fProjectManager.getProjectRoot();

        // Requires all three: the parent is exactly the project root, the name has the launcher
        // extension, and isProjectLauncherFile accepts the file. The content check runs only for
        // files that pass the first two.
        return
                file.getParentFile().equals(projectRoot) &&
                file.getName().endsWith(ProjectLauncherFile.EXTENSION) &&
                ProjectLauncherFile.isProjectLauncherFile(file);
    }

    @Override
    public boolean isInProject()
    {
        return false;
    }

    @Override
    public ProjectNodeStatus getStatus()
    {
        return fStatus;
    }

    @Override
    public String toString()
    {
        return "Unmanaged File: " + this.toFile().toString();
    }
}
