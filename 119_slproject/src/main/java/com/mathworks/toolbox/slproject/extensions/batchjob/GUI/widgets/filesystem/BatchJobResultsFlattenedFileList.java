/*
 * Lists, as file system entries, the input files of a batch job that have a recorded result. Only
 * the project root yields entries, and every other location reads as empty, so the view is flat.
 * Files come in the order the job definition lists them. The file system is marked busy for the
 * duration of each read.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.filesystem;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.FilterableFileReceiver;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.ProjectAbstractFileList;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;

/**
 * File list that contains all (previously executed) batch job entry-points.
 */
class BatchJobResultsFlattenedFileList extends ProjectAbstractFileList {

    /**
     * Results queried per file, and the source of the definition whose file order the listing
     * follows.
     */
    private final BatchJobResults fBatchJobResults;

    private final AbstractProjectFileSystem fFileSystem;

    private final FileLocation fLocation;

    /**
     * Made once per list by the file system and reused for every read; it turns each File into an
     * entry for the receiver.
     */
    private final FilterableFileReceiver fFilterableFileReceiver;

    BatchJobResultsFlattenedFileList(ProjectManager projectManager, AbstractProjectFileSystem fileSystem, FileLocation location, BatchJobResults batchJobResults) throws IOException {
        super(projectManager, fileSystem, location);

        fBatchJobResults = batchJobResults;
        fFileSystem = fileSystem;
        fLocation = location;
        fFilterableFileReceiver = fileSystem.generate();
    }

    @Override
    public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> fileReceiver) throws IOException {

        final ProjectManager projectManager = getProjectManager();

        // With no project there is nothing to list, but the receiver is still told it has finished
        // so it does not wait forever.
        if (projectManager == null) {
            fileReceiver.finished();
            return;
        }

        fFileSystem.setBusy(true);
        try {
            final File location = fLocation.toFile();

            // Entries are produced only when the list is for the project root. For a subfolder
            // location this check fails, and the receiver gets no entries before finishing.
            if (projectManager.getProjectRoot().equals(location)) {
                BatchJobDefinition batchJobDefinition = fBatchJobResults.getDefinition();

                for (File file : batchJobDefinition.getFiles()) {
                    BatchJobResults.Result result = fBatchJobResults.getResult(file);
                    // A file that was in the definition but has no result (for example one the job
                    // never reached) is left out of the list.
                    if (result != null) {
                        try {
                            fFilterableFileReceiver.receive(file, fileReceiver);
                        } catch (IOException ioe) {
                            //do not display.
                        }
                    }
                }
            }
        } finally {
            // Inside finally so the receiver is notified and the busy flag cleared even if reading
            // the definition or a location throws.
            fileReceiver.finished();
            fFileSystem.setBusy(false);
        }
    }
}
