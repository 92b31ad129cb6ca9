package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;

/**
 * An implementation of {@link FileReceiver} that allows filtering of received files.
 */
public class FilterableFileReceiver implements FileReceiver
{

    /**
     * May be null, in which case every file that is not hidden as a folder is passed on.
     */
    private final Filter<File, ProjectManager, ProjectException> fFilter;
    private final AbstractProjectFileSystem fFileSystem;
    private final ProjectManager fProjectManager;
    private final boolean fShowFolders;

    /**
     * Create an instance with specified filter, file system and options.
     *
     * @param filter            to check what will be received (allowed to be null)
     * @param fileSystem        destination of the received objects
     * @param projectManager    the manager that owns the source of the received objects
     * @param showFolders       whether or not to receive folders
     */
    public FilterableFileReceiver(final Filter<File, ProjectManager, ProjectException> filter, final AbstractProjectFileSystem fileSystem, final ProjectManager projectManager, final boolean showFolders)
    {
        fFilter = filter;
        fFileSystem = fileSystem;
        fShowFolders = showFolders;
        fProjectManager = projectManager;
    }

    /**
     * Receive a {@link File} to a specified stage.
     * Will check the filter to see if it should be receiver.
     * Will check if the received {@link File} is part of the active {@link Filter}.
     *
     * @param file     {@link File} to be received
     * @param receiver endpoint for {@link FileSystemEntry} creation.
     * @throws IOException if the receiver failed to accept
     */
    public void receive(final File file, final AsyncReceiver<FileSystemEntry> receiver) throws IOException
    {
        // If we are flattening and have stipulated that folders should be silently ignored then ignore folders.
        if (areFoldersHidden() && fFileSystem.isDirectory(file)) {
            return;
        }

        // Flatness is read at each call, while the folder setting was fixed at construction.
        // Flattening after the receiver was built changes the location type but not the folder
        // rule.
        final FileLocation location = getLocationFor(file);

        try {
            // 1) There is no actual filter applied, so return all.
            if (fFilter == null) {
                // An IOException from building the entry propagates as is. Only a ProjectException
                // from the filter check is wrapped below.
                receiver.receive(fFileSystem.getEntry(location));
            } else if (fFilter.isApplicable(file, fProjectManager)) {
                // 2) Or a filter has been applied and accepts the file.
                receiver.receive(fFileSystem.getEntry(location));
            }
        } catch (final ProjectException pe) {
            throw new IOException(pe);
        }
    }

    /**
     * Determine whether to reveive of received {@link File} should be hidden.
     *
     * @return whether the file system is flat and we should be hiding folders
     */
    private boolean areFoldersHidden()
    {
        // Folders are dropped only when the view is flat and the receiver was built with folders
        // hidden. In a tree view, folders always pass.
        return fFileSystem.isFlat() && !fShowFolders;
    }

    /**
     * Obtain a {@link FileLocation} for the specified {@link File}.
     *
     * @param file for which a {@link FileLocation} is desired
     * @return file location based on whether the file system is flattened or not
     */
    private FileLocation getLocationFor(final File file)
    {
        // When flat, each file reports the project root as its parent. For example, root/a/b/c.m
        // appears as a direct child of root.
        if(fFileSystem.isFlat()){
            return new NoParentDirectoryFileLocation(file, fProjectManager);
        } else {
            return new ProjectFileLocation(file);
        }
    }
}
