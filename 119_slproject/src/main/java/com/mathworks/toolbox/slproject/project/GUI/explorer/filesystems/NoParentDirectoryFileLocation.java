package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

/**
 * A {@link ProjectFileLocation} descendant class that sets the parent directory as the project root.
 */
public class NoParentDirectoryFileLocation extends ProjectFileLocation
{
    private final ProjectManager fProjectManager;

    /**
     * Create a new {@link ProjectFileLocation} for the given {@link File}.
     *
     * @param projectFile - Any file under MSL control.
     */
    public NoParentDirectoryFileLocation(final File projectFile, final ProjectManager projectManager)
    {
        super(projectFile);

        fProjectManager = projectManager;
    }

    /**
     * @return the top of the Project.
     */
    @Override
    public FileLocation getParent()
    {
        // A new location is built on each call, and the root is read from the manager each time.
        // Compare parents with equals, not identity.
        return new FileLocation(fProjectManager.getProjectRoot());
    }
}
