package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * A {@link com.mathworks.mlwidgets.explorer.model.FileList} for a Project {@link com.mathworks.matlab.api.explorer.FileSystem}.
 * This class stores references to the {@link ProjectManager} and the {@link com.mathworks.matlab.api.explorer.FileSystem} in seperate WeakReferences.
 * Once the {@link ProjectManager} has been disposed of, both references are cleared,
 * so that the {@link FileSystem} can be collected.
 */
public abstract class ProjectAbstractFileList extends AbstractFileList
{
    private final WeakReference<ProjectManager> fProjectManager;
    private final WeaklyReferencedFileSystem fFileSystemReference;

    /**
     * Create a new filelist for a given file and file system.
     * The file list only holds a {@link java.lang.ref.WeakReference} to the {@link FileSystem}.
     *
     * @param project    Project to which this list belongs.
     * @param fileSystem Associated {@link FileSystem}.
     * @param location   Location to list the contents of.
     * @throws IOException if the filelist cannot be provided.
     */
    protected ProjectAbstractFileList(final ProjectManager project, final FileSystem fileSystem, final FileLocation location) throws IOException
    {
        // Wrapping the file system weakly keeps this list from holding it reachable. Once it is
        // gone, most calls through the wrapper throw MissingReferenceException.
        this(project, new WeaklyReferencedFileSystem(fileSystem), location);
    }

    /**
     * Create a new filelist for a given file and file system.
     *
     * @param projectManager Project to which this list belongs.
     * @param fileSystem     Weak wrapper around the associated {@link FileSystem}.
     * @param location        Location to list the contents of.
     * @throws IOException if the filelist cannot be provided.
     * @see AbstractFileList
     */
    private ProjectAbstractFileList(final ProjectManager projectManager, final WeaklyReferencedFileSystem fileSystem, final FileLocation location) throws IOException
    {
        super(fileSystem, location);
        fProjectManager = new WeakReference<ProjectManager>(projectManager);
        fFileSystemReference = fileSystem;
    }

    /**
     * @return the project for this {@link com.mathworks.mlwidgets.explorer.model.FileList}.
     */
    protected ProjectManager getProjectManager()
    {
        // Disposal is detected lazily, only when this method runs. After that, both references are
        // cleared for good and this method returns null from then on.
        final ProjectManager projectManager = fProjectManager.get();
        if((projectManager != null) && projectManager.isDisposed()){
            fProjectManager.clear();
            /* Drop the file system reference so that the file system can be collected. */
            fFileSystemReference.clearReference();
        }

        // Read again so the caller gets null right after clearing, or after collection.
        return fProjectManager.get();
    }
}
