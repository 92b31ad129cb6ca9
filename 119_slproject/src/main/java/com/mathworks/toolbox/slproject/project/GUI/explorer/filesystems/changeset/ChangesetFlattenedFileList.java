package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.changeset;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.FilterableFileReceiver;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.ProjectAbstractFileList;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * This class is responsible for handling the request for
 * collecting all of the changed files of the project
 * when the project root {@link FileLocation} is listed
 * in a flat or filtered view.
 */
public class ChangesetFlattenedFileList extends ProjectAbstractFileList {

    private final FileLocation fLocation;
    private final AbstractProjectFileSystem fFileSystem;
    private final CmStatusCache fProjectStatusCache;
    private final FilterableFileReceiver fFilterableFileReceiver;

    /**
     * Create a new instance of this class to service a file list request.
     * @param fileSystem the file system creating this instance
     * @param pManager the {@link ProjectManager} instance relevant to this file system
     * @param fPs the {@link CmStatusCache} instance using for collecting the changeset
     * @param location the {@link FileLocation location} relevant to the request being processed
     * @throws IOException thrown when the file list is not able to be created
     */
    public ChangesetFlattenedFileList(
        final AbstractProjectFileSystem fileSystem,
        final ProjectManager pManager,
        final CmStatusCache fPs,
        final FileLocation location
    ) throws IOException {

        super(pManager, fileSystem, location);

        fFileSystem = fileSystem;
        fLocation = location;

        fProjectStatusCache = fPs;

        // Get a new receiver for passing each displayable
        // found file under the location specified
        fFilterableFileReceiver = fileSystem.generate();
    }

    @Override
    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> callback) throws IOException {

        final AbstractProjectFileSystem fs = fFileSystem;
        final ProjectManager projectManager = getProjectManager();

        if (projectManager != null && fs != null) {

            fs.setBusy(true);
            final File location = fLocation.toFile();

            // Report the changeset only when the location
            // of this file list object is the project root
            final File projectRoot = projectManager.getProjectRoot();
            if (projectRoot.equals(location)) {
                // Every changed file goes through the receiver, which decides whether it is
                // displayed.
                for (File f : (Collection<File>) (Collection) fProjectStatusCache.getChangeset()) {
                    // The root is skipped so it never appears as its own child.
                    if (!projectRoot.equals(f)) 
                        try {
                            // An IOException on one file is dropped so the remaining changed files
                            // are still reported.
                            fFilterableFileReceiver.receive(f, callback);
                        } catch (IOException e) {}
                }
            }
            // finished is called on every path, so whoever waits on the callback is always
            // released.
            callback.finished();
            fs.setBusy(false);
        }
        else
            callback.finished();
    }

}
