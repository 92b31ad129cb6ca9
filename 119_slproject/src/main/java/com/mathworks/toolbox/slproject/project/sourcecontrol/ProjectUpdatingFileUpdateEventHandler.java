/*
 * Refreshes the project when source control reports changes that did not come from the project's
 * own CM actions. It listens on a CM adapter between start and stop. Content changes under the
 * project definition folder, or a change to all files, lead to update. update skips calls whose
 * thread stack passes through BasicCMActionManager. Otherwise it queues a task that refreshes the
 * project manager, then the singleton project store, then runs ProjectPathSynchronizer on the
 * project.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.events.CMEventListener;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.path.ProjectPathSynchronizer;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Callable;

public class ProjectUpdatingFileUpdateEventHandler {
    private final ProjectManager fProject;
    private final EventBroadcastingCMAdapter fCmAdapter;
    private final ExceptionHandler fExceptionHandler;
    private final CMEventListener fListener = new UpdateListener();

    public ProjectUpdatingFileUpdateEventHandler(final EventBroadcastingCMAdapter cmInteractor, final ProjectManager project, final ExceptionHandler exHandler) {
        fProject = project;
        fCmAdapter = cmInteractor;
        fExceptionHandler = exHandler;
    }

    /**
     * start and stop add and remove the same listener instance, so each start needs a matching
     * stop for removal to find it.
     */
    public void start() {
        fCmAdapter.addListener(fListener);
    }

    public void stop() {
        fCmAdapter.removeListener(fListener);
    }

    private void update() {
        // If the update was caused by an action from this project then exit.
        if (doesThreadOriginateFromProjectLevelAction()) {
            return;
        }

        // The refresh runs later on the project executor, not on the thread that delivered the
        // event.
        ProjectExecutor.getInstance().submit(new Callable<Void>() {
            public Void call() throws Exception {
                refreshProjectManager();
                refreshProjectStore();
                new ProjectPathSynchronizer(fProject).ensureProjectPathAtTopOfMatlabPath();
                return null;
            }
        });
    }

    private void refreshProjectManager() {
        try {
            fProject.refresh();
        } catch (ProjectException ex) {
            fExceptionHandler.handle(ex);
        }
    }

    private static void refreshProjectStore() throws ProjectException {
        SingletonProjectStore.getInstance().refresh();
    }

    private static boolean doesThreadOriginateFromProjectLevelAction() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            // A matching frame anywhere on the stack counts, so an event raised deep inside such
            // an action is still skipped.
            if (element.getClassName().equals(BasicCMActionManager.class.getCanonicalName())) {
                return true;
            }
        }
        return false;
    }

    private class UpdateListener implements CMEventListener {

        public void fileStatusChanged(Collection<File> files) {
            // do nothing
        }

        /**
         * This is a prefix test of absolute paths against the definition folder that matches whole
         * path components only. One update covers the whole batch, so the loop stops at the first
         * match.
         */
        public void fileContentChanged(Collection<File> files) {
            final String projectDefinitionDir = fProject.getProjectDefinitionDir().toString();
            for (File file : files) {
                // For a definition folder /p/def, both /p/def and /p/def/a.xml match, while
                // /p/define/a.xml does not.
                if (file.getAbsolutePath().equals(projectDefinitionDir)
                        || file.getAbsolutePath().startsWith(projectDefinitionDir + File.separator)) {
                    update();
                    return;
                }
            }
        }

        public void allFileStatusAndContentChanged() {
            update();
        }
    }
}
