/*
 * Reports each refresh of the singleton project store to MATLAB through two named functions. Once
 * registered with addToSingletonStore, refreshStarting empties the added and removed path sets and
 * calls the started function. The added and removed events then collect project root paths during
 * the refresh. cacheUpdated calls the completed function with three arrays: the added paths, the
 * removed paths and every known path. Each call waits for MATLAB to finish, and its failures are
 * logged rather than thrown.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.matlab;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

public class MatlabStoreRefreshListener extends AbstractProjectStoreListener {
    private final ProjectStoreManager fStore;
    private final String fStartedCallback;
    private final String fCompletedCallback;

    /**
     * These hold root paths collected between refreshStarting and cacheUpdated; copy-on-write sets
     * keep a path added twice only once and let toArray take a snapshot while events may still
     * add.
     */
    private final Collection<String> fAddedProjects;
    private final Collection<String> fRemovedProjects;

    public MatlabStoreRefreshListener(final String startedCallback,
                                      final String completedCallback) {
        fStore = SingletonProjectStore.getInstance();

        fAddedProjects = new CopyOnWriteArraySet<>();
        fRemovedProjects = new CopyOnWriteArraySet<>();

        fStartedCallback = startedCallback;
        fCompletedCallback = completedCallback;
    }

    public void addToSingletonStore() {
        fStore.addListener(this);
    }

    public void removeFromSingletonStore() {
        fStore.removeListener(this);
    }

    @Override
    public void refreshStarting() {
        fAddedProjects.clear();
        fRemovedProjects.clear();

        call(fStartedCallback);
    }

    @Override
    public void cacheUpdated() {
        // The known projects are the keys of the store's connectivity map, converted to root
        // paths.
        final Collection<String> allProjects = toFilePaths(fStore.getConnectivity().keySet());
        call(fCompletedCallback, fAddedProjects.toArray(), fRemovedProjects.toArray(), allProjects.toArray());
    }

    @Override
    public void added(Collection<LoadedProject> added) {
        fAddedProjects.addAll(toFilePaths(added));
    }

    @Override
    public void removed(Collection<LoadedProject> removed) {
        fRemovedProjects.addAll(toFilePaths(removed));
    }

    private static void call(final String command,
                             final Object... args) {
        try {
            final MatlabFevalRequest request =
                new MatlabFevalRequest(
                    command,
                    0,
                    args
                );
            // Blocking on get() makes the notifying event wait until MATLAB has run the function;
            // any exception, including one raised there, is only logged.
            MvmContext.get().getExecutor().submit((MatlabRequest) request).get();
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    /**
     * Uses File.getPath, so paths keep the form stored in each project root and are not made
     * absolute; collecting into a set merges duplicates.
     */
    private static Collection<String> toFilePaths(final Collection<LoadedProject> projects) {
        return projects.stream()
                       .map(LoadedProject::getProjectRoot)
                       .map(File::getPath)
                       .collect(Collectors.toSet());
    }
}
