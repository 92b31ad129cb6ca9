/*
 * Forwards project change events to MATLAB callback handles supplied by the caller. createListener
 * builds an UpdateListener for the loaded project, registers it, and returns it as a Disposable;
 * its dispose unregisters the listener and releases all five callback handles. With no project
 * loaded it returns a no-op Disposable. Category and reference events call their callbacks
 * directly and wait for MATLAB to be idle. File list and label changes are wrapped in UpdateTasks
 * and passed to a coalescing executor, which can merge pending file sets before the node update
 * callback receives their paths.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.threads.CoalescingExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;

public class Events {
    private Events() {}

    public static Disposable createListener(
        MLArrayRef nodeUpdateCallback,
        MLArrayRef categoryCreationCallback,
        MLArrayRef categoryDeletionCallback,
        MLArrayRef categoryRenameCallback,
        MLArrayRef referencesChangedCallback
    ) {
        ProjectManagementSet set = Utils.getProjectManagementSet();
        if (set != null) {
            return UpdateListener.create(
                set.getProjectManager(),
                nodeUpdateCallback,
                categoryCreationCallback,
                categoryDeletionCallback,
                categoryRenameCallback,
                referencesChangedCallback
            );
        } else {
            // Callers can always call dispose on the result, even when no project was loaded and
            // nothing was registered.
            return new NullDisposable();
        }
    }

    private static class UpdateListener extends AbstractProjectEventsListener implements Disposable {
        private final ProjectManager fProject;
        private final MLArrayRef fNodeUpdateCallback;
        private final MLArrayRef fCategoryCreationCallback;
        private final MLArrayRef fCategoryDeletionCallback;
        private final MLArrayRef fCategoryRenameCallback;
        private final MLArrayRef fReferencesChangedCallback;
        /**
         * The executor is given a merge function that folds two UpdateTasks into one whose file
         * set is the union, e.g. {a,b} and {b,c} become {a,b,c}.
         */
        private final CoalescingExecutor<UpdateTask> fExcecutor = new CoalescingExecutor<>(ProjectExecutor.getInstance(), (given0, given1) -> new UpdateTask(given0, given1));

        private UpdateListener(
            ProjectManager project,
            MLArrayRef nodeUpdateCallback,
            MLArrayRef categoryCreationCallback,
            MLArrayRef categoryDeletionCallback,
            MLArrayRef categoryRenameCallback,
            MLArrayRef referencesChangedCallback
        ) {
            fProject = project;
            fNodeUpdateCallback = nodeUpdateCallback;
            fCategoryCreationCallback = categoryCreationCallback;
            fCategoryDeletionCallback = categoryDeletionCallback;
            fCategoryRenameCallback = categoryRenameCallback;
            fReferencesChangedCallback = referencesChangedCallback;
        }

        public static UpdateListener create(
            ProjectManager project,
            MLArrayRef nodeUpdateCallback,
            MLArrayRef categoryCreationCallback,
            MLArrayRef categoryDeletionCallback,
            MLArrayRef categoryRenameCallback,
            MLArrayRef referencesChangedCallback
        ) {
            UpdateListener listener = new UpdateListener(
                project,
                nodeUpdateCallback,
                categoryCreationCallback,
                categoryDeletionCallback,
                categoryRenameCallback,
                referencesChangedCallback
            );
            // Registration happens only after construction, so the listener is fully set up before
            // the project can call it.
            project.addListener(listener);
            return listener;
        }

        public void dispose() {
            // Unregisters first, so no further events are routed to the callback handles released
            // next.
            fProject.removeListener(this);
            fNodeUpdateCallback.dispose();
            fCategoryCreationCallback.dispose();
            fCategoryDeletionCallback.dispose();
            fCategoryRenameCallback.dispose();
            fReferencesChangedCallback.dispose();
        }

        public void fileListUpdated(Collection<File> files) {
            update(files);
        }

        public void fileLabelsChanged(Collection<File> files) {
            update(files);
        }

        /**
         * Metadata changes are ignored; only file, label, category and reference events reach
         * MATLAB.
         */
        public void metadataChanged() {
        }

        /**
         * Runs the deletion callback with the category's UUID only and blocks until MATLAB has run
         * it. Failures are logged, not rethrown, so the project's event delivery continues.
         */
        public void categoryDeleted(Category category) {
            try {
                CurrentMatlab.invokeAndWaitWhenMatlabIdle((ExceptionThrowingRunnable) () -> {
                    Matlab.mtFeval("feval", new Object[]{fCategoryDeletionCallback, category.getUUID()}, 0);
                });
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        }

        public void categoryAdded(Category category) {
            try {
                CurrentMatlab.invokeAndWaitWhenMatlabIdle((ExceptionThrowingRunnable) () -> {
                    // Passes the category name, and mtFeval's last argument asks MATLAB for zero
                    // return values.
                    Matlab.mtFeval("feval", new Object[]{fCategoryCreationCallback, category.getName()}, 0);
                });
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        }

        public void categoryRenamed(Category category) {
            try {
                CurrentMatlab.invokeAndWaitWhenMatlabIdle((ExceptionThrowingRunnable) () -> {
                    // Rename passes both the category's current name and its UUID.
                    Matlab.mtFeval("feval", new Object[]{fCategoryRenameCallback, category.getName(), category.getUUID()}, 0);
                });
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        }

        public void referencesChanged() {
            try {
                CurrentMatlab.invokeAndWaitWhenMatlabIdle((ExceptionThrowingRunnable) () -> {
                    // Only the callback itself is passed, so the MATLAB side is told just that
                    // references changed.
                    Matlab.mtFeval("feval", new Object[]{fReferencesChangedCallback}, 0);
                });
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
            }
        }

        /**
         * File list and label changes share this path, so both feed the node update callback and
         * can be merged together.
         */
        private void update(Collection<File> files) {
            fExcecutor.execute(new UpdateTask(files));
        }

        private class UpdateTask implements Runnable {
            /**
             * A sorted concurrent set drops duplicate files when tasks are merged; a null File in
             * the input throws NullPointerException.
             */
            private final Collection<File> fFiles = new ConcurrentSkipListSet<>();

            private UpdateTask(Collection<File> files) {
                fFiles.addAll(files);
            }

            /**
             * Merge constructor used by the coalescing executor; neither input task is changed.
             */
            private UpdateTask(UpdateTask task1, UpdateTask task2) {
                fFiles.addAll(task1.fFiles);
                fFiles.addAll(task2.fFiles);
            }

            public void run() {
                try {
                    // Files become path strings before the MATLAB call, and that set is passed to
                    // the callback as a Java collection.
                    Collection<String> names = fFiles.stream().map(File::getPath).collect(Collectors.toSet());
                    CurrentMatlab.invokeAndWaitWhenMatlabIdle((ExceptionThrowingRunnable) () -> {
                        Matlab.mtFeval("feval", new Object[]{fNodeUpdateCallback, names}, 0);
                    });
                } catch (Exception e) {
                    ProjectExceptionHandler.logException(e);
                }
            }
        }
    }

    private static class NullDisposable implements Disposable {
        public void dispose() {}
    }
}
