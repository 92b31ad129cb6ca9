/*
 * Wraps a ProjectControlSet for the MATLAB API and hands out new facades for its project manager,
 * its source-control status cache and its working-folder runner. Each project manager facade pairs
 * a decorator over the control set with a validator that accepts a manager only if its root
 * matches a successfully loaded top-level project, a successfully loaded store entry or the
 * current API context. close removes the project from the singleton store and queues the hiding of
 * the project canvas on the Swing event thread. Calls into project code that can throw
 * ProjectException go through processMatlabAPIJavaCall.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.cmlink.util.labels.CMReadableLabel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient.SingleClientProjectCanvasController;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.SuccessfullyLoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.io.File;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class MatlabAPIProjectControlSetFacade implements ProjectControlSetFacade {
    private final ProjectControlSet fProjectControlSet;

    public MatlabAPIProjectControlSetFacade(ProjectControlSet projectControlSet) {
        fProjectControlSet = projectControlSet;
    }

    @Override
    public ProjectControlSet getProjectControlSet() {
        return fProjectControlSet;
    }

    @Override
    public ProjectManagerFacade getProjectManager() {
        // A new decorator and a new validator are created on each call; neither is cached.
        return new MatlabAPIProjectManagerFacade(
                new MatlabAPIProjectManagerDecorator(fProjectControlSet), new CurrentProjectProjectManagerValidator());
    }

    @Override
    public CMStatusCacheFacade getCMStatusCache() throws MatlabAPIException {
        // Combines the control set's status cache and revision cache into a single facade, which
        // is also created anew on each call.
        return new MatlabAPICMStatusCacheFacade(fProjectControlSet.getProjectCMStatusCache(), fProjectControlSet.getRevisionCache());
    }

    @Override
    public boolean hasStartupErrors() throws MatlabAPIException {
        // True as soon as any startup file has raised an exception.
        return ! fProjectControlSet.getStartupFileExceptions().isEmpty();
    }

    @Override
    public Collection<CMReadableLabel> getGenericLabels() throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(new MatlabAPIUtils.MatlabAPIJavaCall<Collection<CMReadableLabel>>() {
            @Override
            public Collection<CMReadableLabel> call() throws ProjectException {
                return fProjectControlSet.getCMLabels();
            }
        });
    }

    @Override
    public void close() throws MatlabAPIException {
        // Both singletons are captured before the wrapped call runs, and the call then uses the
        // captured references.
        final ProjectStore projectStore = SingletonProjectStore.getInstance();
        final SingleClientProjectCanvasController canvasController = SingletonProjectCanvasController.getInstance();

        MatlabAPIUtils.processMatlabAPIJavaCall(new MatlabAPIUtils.MatlabAPIJavaCall<Void>() {
            @Override
            public Void call() throws ProjectException {
                projectStore.removeTopLevelProject(fProjectControlSet.getProjectManager().getProjectRoot());
                // The canvas is hidden through invokeLater because Swing components must be
                // changed on the event dispatch thread, so this may run after close has returned.
                SwingUtilities.invokeLater(() -> ((ProjectCanvasController) canvasController).setVisible(false));
                return null;
            }
        });
    }

    @Override
    public WorkingFolderRunnerFacade getWorkingFolderRunner() throws MatlabAPIException {
        return MatlabAPIUtils.processMatlabAPIJavaCall(new MatlabAPIUtils.MatlabAPIJavaCall<WorkingFolderRunnerFacade>() {
            @Override
            public WorkingFolderRunnerFacade call() throws ProjectException {
                return new MatlabAPIWorkingFolderRunnerFacade(fProjectControlSet.getWorkingFolderRunner());
            }
        });
    }

    /**
     * Accepts the manager if any of three sources knows its root, checked in this order: the
     * store's top-level projects, the store entry for the root, and the current API context.
     */
    private static class CurrentProjectProjectManagerValidator implements ProjectManagerValidator {

        @Override
        public void assertIsValid(ProjectManager projectManager) throws MatlabAPIMatlabException {
            File projectRoot = projectManager.getProjectRoot();

            ProjectStoreManager projectStore = SingletonProjectStore.getInstance();

            for (LoadedProject project : projectStore.getTopLevelProjects()) {
                // Only successfully loaded top-level entries count, so a top-level project that
                // failed to load falls through to the next check.
                if (project instanceof SuccessfullyLoadedProject && project.getProjectRoot().equals(projectRoot)) {
                    return;
                }
            }

            try {
                LoadedProject project = projectStore.getEntry(projectRoot);

                if (project != null && project.successfullyLoaded()) {
                    return;
                }
            } catch (ProjectException ignored) { }

            ProjectControlSet currentContext = MatlabAPICurrentContext.get();
            // A missing context, or a context without a project manager, falls through to the
            // mismatch error.
            if (currentContext != null && currentContext.getProjectManager() != null
                    && currentContext.getProjectManager().getProjectRoot().equals(projectManager.getProjectRoot())) {
                return;
            }
            // The error carries the root path as its message argument.
            throw new MatlabAPIMatlabException("MATLAB:project:api:CurrentProjectMismatch", projectManager.getProjectRoot().getPath());
        }
    }
}
