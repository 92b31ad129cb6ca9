/*
 * Runs project file actions requested with plain path strings: adding or removing files or labels,
 * toggling dependency warnings, and sending files to other project views. Each public method wraps
 * an action constructor in one of two factory interfaces and passes it to run. run looks up the
 * loaded project, builds a view context, turns the paths into Files and runs the action as a task
 * on the project executor. Actions that need only the project manager are adapted into the
 * project-set form, so a single code path does the work.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyMetadata;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionRemove;
import com.mathworks.toolbox.slproject.project.GUI.fileviews.ProjectFilesView;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class Actions {
    private Actions() {
    }

    public static void addFile(String[] files) {
        // The cast picks which run overload applies, since the constructor reference alone could
        // match either factory interface.
        run((ProjectSetActionFactory) ProjectActionAdd::new, files);
    }

    public static void removeFile(String[] files) {
        run((ProjectSetActionFactory) ProjectActionRemove::new, files);
    }

    public static void addLabel(String[] files) {
        run((ProjectManagerActionFactory) LabelAdd::new, files);
    }

    public static void removeLabel(String[] files) {
        run((ProjectManagerActionFactory) LabelRemove::new, files);
    }

    public static void showWarnings(String[] files) {
        // Showing warnings removes the files from the dependency metadata's external-file list,
        // which is the same list getSuppressedFiles reads back.
        run((ProjectManagerActionFactory) (project, context) -> new AcceptingMenuAction() {
            @Override
            public void run(Collection<File> files) throws Exception {
                new DependencyMetadata(project).removeExternalFiles(files);
            }
        }, files);
    }

    public static void hideWarnings(String[] files) {
        run((ProjectManagerActionFactory) (project, context) -> new AcceptingMenuAction() {
            @Override
            public void run(Collection<File> files) throws Exception {
                // Adding files to the external-file list suppresses their warnings, so this is the
                // inverse of showWarnings.
                new DependencyMetadata(project).addExternalFiles(files);
            }
        }, files);
    }

    public static void showInProject(String[] files) {
        run((ProjectSetActionFactory) (project, context) -> new AcceptingMenuAction() {
            @Override
            public void run(Collection<File> files) throws Exception {
                // Hands the files to whatever is registered under the project files view key in
                // the transfer registry.
                project.getFileTransferRegistry().transfer(ProjectFilesView.TRANSFER_KEY, files);
            }
        }, files);
    }

    public static void showInCustomTask(String[] files) {
        run((ProjectSetActionFactory) (project, context) -> new AcceptingMenuAction() {
            @Override
            public void run(Collection<File> files) throws Exception {
                project.getFileTransferRegistry().transfer(BatchJobExtension.KEY, files);
            }
        }, files);
    }

    private static void run(ProjectManagerActionFactory createAction, String[] paths) {
        // Adapts a manager-level factory by taking the ProjectManager out of the set when the
        // action is built inside the executor task.
        run((ProjectSetActionFactory) (set, context) -> createAction.create(set.getProjectManager(), context), paths);
    }

    private static void run(ProjectSetActionFactory createAction, String[] paths) {
        // The project lookup happens inside the task, so it sees whichever project is loaded when
        // the task runs.
        ProjectExecutor.getInstance().execute(() -> {
            ProjectManagementSet set = Utils.getProjectManagementSet();
            // With no loaded project or a null path array, the request is dropped and nothing is
            // reported.
            if (set != null && paths != null) {
                try {
                    File root = set.getProjectManager().getProjectRoot();
                    // The error-handling context is built from the canvas component for this
                    // project's root through callOnEDT, and the returned Object is cast to
                    // ViewContext.
                    ViewContext context = (ViewContext) ProjectThreadUtils.callOnEDT(() -> {
                        ProjectCanvasController controller = ProjectCanvasFactorySingleton.getInstance().provideFor(root.getAbsolutePath());
                        return new DeferredComponentExceptionHandler(controller.getComponent());
                    });
                    // Paths are collected into a set, so duplicate strings collapse to one File.
                    // Paths are not normalised, so "a.m" and "./a.m" stay distinct.
                    Collection<File> files = Arrays.stream(paths).map(File::new).collect(Collectors.toSet());
                    FileMenuAction action = createAction.create(set, context);
                    action.run(files);
                } catch (Exception e) {
                    ProjectExceptionHandler.handle(e);
                }
            }
        });
    }

    private interface ProjectManagerActionFactory {
        FileMenuAction create(ProjectManager project, ViewContext context);
    }

    private interface ProjectSetActionFactory {
        FileMenuAction create(ProjectManagementSet projectSet, ViewContext context);
    }

    /**
     * Base for the inline actions: accept returns true for every entry, so subclasses only
     * implement run.
     */
    private static abstract class AcceptingMenuAction implements FileMenuAction {
        public boolean accept(FileSystemEntry fileSystemEntry) {
            return true;
        }
    }
}
