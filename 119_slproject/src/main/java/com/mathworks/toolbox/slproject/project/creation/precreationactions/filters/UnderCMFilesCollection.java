/*
 * Collects walked files that the CM adapter knows, reports as under source control, and does not
 * mark as deleted or missing. The states for the tree under the root are fetched once, in the
 * constructor. Visiting a file is then just a map lookup keyed by File.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.integrity.checks.AllFilesUnderCMAreInProject;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnderCMFilesCollection extends AbstractProjectFileCollection {
    /**
     * Keys are File objects, so a visited path matches only when path.toFile() equals the
     * adapter's key in the same form.
     */
    private final Map<File, InternalFileState> fFileStates = new ConcurrentHashMap<>();
    private final InternalCMAdapter fCMAdapter;

    public UnderCMFilesCollection(final InternalCMAdapter adapter, final File root) {
        fCMAdapter = adapter;
        try {
            fFileStates.putAll(fCMAdapter.getStateForAllKnownFilesRecursively(root));
        } catch (final ConfigurationManagementException e) {
            // If fetching fails, the error is only logged and the map stays empty, so visitFile
            // collects nothing.
            ProjectExceptionHandler.logException(e);
        }
    }

    /**
     * Collects the file if the adapter reports it as under source control and neither deleted nor missing.
     */
    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
        final File f = file.toFile();
        // A file missing from the map, such as one created after construction, gives null and is
        // skipped.
        final InternalFileState fileState = fFileStates.get(f);
        if (fileState != null && AllFilesUnderCMAreInProject.isUnderSourceControl(fileState.getLocalStatus()) && fileState.getLocalStatus() != LocalStatus.DELETED && fileState.getLocalStatus() != LocalStatus.MISSING) {
            fFiles.add(f);
        }
        return FileVisitResult.CONTINUE;
    }
}
