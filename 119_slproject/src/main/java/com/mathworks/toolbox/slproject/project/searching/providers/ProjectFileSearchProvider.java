/*
 * Supplies the set of files a search runs over, drawn from a ProjectManager, and tells listeners
 * to refresh when that set may have changed. A listener registered on the manager at construction
 * rebroadcasts every file-list update, and dispose removes that listener again. A flag chooses
 * between the project's own files and every file under the project root minus the metadata files.
 * In both cases the files are passed through an existence check.
 */
package com.mathworks.toolbox.slproject.project.searching.providers;

import com.mathworks.toolbox.cmlinkutils.searching.provider.AbstractSearchProvider;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProjectFileSearchProvider extends AbstractSearchProvider<File> {
    /**
     * Starts true, so by default only project files are listed.
     */
    private final AtomicBoolean fListProjectFiles = new AtomicBoolean(true);
    private final ProjectManager fProjectManager;
    private final ExceptionHandler fExceptionHandler;
    private final ProjectEventsListener fListener;
    private final SafeTransformer<File, File> fFilesExistFilter;

    public ProjectFileSearchProvider(ProjectManager projectManager, ExceptionHandler exceptionHandler) {
        fProjectManager = projectManager;
        fExceptionHandler = exceptionHandler;

        // Forwards each file-list update as a broadcast without inspecting which files changed.
        fListener = new AbstractProjectEventsListener() {
            public void fileListUpdated(Collection<File> updates) {
                broadcastUpdated();
            }
        };
        fProjectManager.addListener(fListener);

        // Yields the file itself when it exists on disk and null otherwise.
        fFilesExistFilter = new SafeTransformer<File, File>() {
            public File transform(File object) {
                return (object.exists() ? object : null);
            }
        };
    }

    /**
     * getAndSet returns the previous value, so a broadcast happens only on a real change. Setting
     * false while true broadcasts, and setting true while already true does nothing.
     */
    public void setListProjectFiles(boolean listProjectFiles) {
        if (fListProjectFiles.getAndSet(listProjectFiles) != listProjectFiles) {
            broadcastUpdated();
        }
    }

    public void dispose() {
        fProjectManager.removeListener(fListener);
    }

    /**
     * Recomputed from the manager on each call. A ProjectException goes to the exception handler
     * and an empty set is returned instead.
     */
    public Collection<File> create() {
        try {
            Collection<File> allTopLevelFiles;
            if (fListProjectFiles.get()) {
                allTopLevelFiles = fProjectManager.getProjectFiles();
                return ListTransformer.transform(allTopLevelFiles, fFilesExistFilter);
            }

            allTopLevelFiles = fProjectManager.getAllFilesUnderProjectRoot();
            allTopLevelFiles = ListTransformer.transform(allTopLevelFiles, fFilesExistFilter);

            // Metadata files also sit under the project root, so they are removed from the root
            // listing here.
            allTopLevelFiles.removeAll(fProjectManager.getAllMetadataFiles());

            return allTopLevelFiles;
        } catch (ProjectException e) {
            fExceptionHandler.handle(e);
        }
        return Collections.emptySet();
    }

    /**
     * Builds the whole collection only to count it, so each call costs a full listing.
     */
    public int getSize() {
        return create().size();
    }
}
