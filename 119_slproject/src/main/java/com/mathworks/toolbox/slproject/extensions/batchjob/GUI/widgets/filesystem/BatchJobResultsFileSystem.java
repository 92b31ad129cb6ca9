/*
 * Gives the project file view a file system whose lists come from one batch job's results. The
 * base class receives a provider, and each time it asks for a location's contents, the provider
 * builds a new BatchJobResultsFlattenedFileList. Each of those lists shares the same project and
 * results objects. The listing logic therefore lives in that list class; this class only does the
 * wiring.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.filesystem;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.BasicFileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.IOException;

public class BatchJobResultsFileSystem extends AbstractProjectFileSystem {

    public BatchJobResultsFileSystem(final ProjectManager project, final BatchJobResults batchJobResults) {
        super(project, new BasicFileListProvider() {
            @Override
            public FileList provideFileList(FileLocation location, AbstractProjectFileSystem fileSystem) throws IOException {
                return new BatchJobResultsFlattenedFileList(project, fileSystem, location, batchJobResults);
            }
        });
    }
}
