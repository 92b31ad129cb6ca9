/*
 * Fills a new project with contents found by scanning a folder, then opens it and shows the
 * from-files welcome panel once it has loaded. create gets a fresh canvas controller and an
 * error-handling ViewContext on the Swing thread. It runs the analyzer while a cancellable
 * progress child is shown on that canvas, and populates the project from the results unless the
 * scan was cancelled. It then registers a project store listener before asking OpenProjectAction
 * to load the root folder, so the listener can react to that load's refresh or failure.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.CancellableProjectCanvasChildDecorator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCreationCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.OpenProjectAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.BasicProjectPopulateAction;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.FileSystemAnalyzer;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.FileSystemAnalyzerBuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;

/**
 * Responsible for populating a project from files and folders on disk.
 */
public class CreateProjectFromFileSystemAnalysis {

    private CreateProjectFromFileSystemAnalysis(){}

    /**
     * Analyze the file system, populate the created project and then load the project
     * (by simulating an open project action).
     * 
     * @return True if the project was successfully created, else false if the user cancelled or creation failed.
     */
    public static boolean create(ProjectCreator creator, FileSystemAnalyzerBuilder fileSystemAnalyzerBuilder) {
        // Both objects are made with invokeAndWait, which cannot be called on the event dispatch
        // thread, so create is meant to run on a background thread. The controller comes first
        // because the ViewContext wraps its component.
        ProjectCanvasController dropDownListController = getProjectCanvasController();
        final ViewContext viewContext = getViewContext(dropDownListController);
        final File rootFolder = creator.getProjectDirectory();
        try {
            FileSystemAnalyzer fileSystemAnalyzer = analyzeFileSystem(dropDownListController,
                fileSystemAnalyzerBuilder, rootFolder);
            // Cancellation is checked after start returns. A cancelled scan ends creation with
            // false, and nothing is populated or opened.
            if (fileSystemAnalyzer.isCancelled()) {
                return false;
            }
            // A ProjectException from either the scan or the population is reported through the
            // view context, and create returns false.
            BasicProjectPopulateAction.create(creator).populate(fileSystemAnalyzer);
        } catch (ProjectException e) {
            viewContext.handle(e);
            return false;
        }
        // A failed load of this root unregisters the listener without showing any welcome panel.
        // Failures for other roots leave it registered.
        AbstractProjectStoreListener listener = new AbstractProjectStoreListener() {
            @Override
            public void refreshCompleted() {
                postProjectCreationAction(this, viewContext, rootFolder);
            }

            @Override
            public void failedToLoadTopLevelProject(LoadedProject project) {
                if (rootFolder.equals(project.getProjectRoot())) {
                    SingletonProjectStore.getInstance().removeListener(this);
                }
            }
        };

        // The listener is registered before loadProject, so a refresh or failure raised during
        // that load is not missed.
        SingletonProjectStore.getInstance().addListener(listener);
        OpenProjectAction.loadProject(rootFolder, viewContext);
        // True means the project was populated and a load was requested; it does not wait for the
        // load to finish.
        return true;
    }

    /**
     * Refreshes for any other project are ignored and the listener stays registered. Once a top
     * level project's root equals rootFolder, the listener removes itself so the welcome panel is
     * shown only once.
     */
    private static void postProjectCreationAction(AbstractProjectStoreListener listener, final ViewContext viewContext, File rootFolder) {
        LoadedProject loadedProject = null;
        // Searches every top-level project for a root equal to rootFolder. With no match nothing
        // happens, and the listener waits for the next refresh.
        for (LoadedProject root : SingletonProjectStore.getInstance().getTopLevelProjects()) {
            if (root.getProjectRoot().equals(rootFolder)) {
                loadedProject = root;
            }
        }
        if (loadedProject != null) {
            SingletonProjectStore.getInstance().removeListener(listener);
            final ProjectControlSet projectControlSet = loadedProject.getProjectControlSet();
            // The ProjectUI lookup runs later on the Swing thread. If the lookup fails, the error
            // goes to the same view context that was used during creation.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        ShowWelcomeToolAction.showFromFilesWelcome(ProjectUI.findProjectUI(projectControlSet));
                    } catch (ProjectException e) {
                        viewContext.handle(e);
                    }
                }
            });
        }
    }

    /**
     * @return a new canvas controller, created on the Swing thread.
     */
    private static ProjectCanvasController getProjectCanvasController() {
        return getResourceOnSwingThread(new Factory<ProjectCanvasController>() {
            @Override
            public ProjectCanvasController create() {
                return ProjectCanvasFactorySingleton.getInstance().provideFor(UUIDGenerator.generateUUID());
            }
        });
    }

    private static ViewContext getViewContext(final ProjectCanvasController controller) {
        return getResourceOnSwingThread(new Factory<ViewContext>() {
            @Override
            public ViewContext create() {
                return new DeferredComponentExceptionHandler(controller.getComponent());
            }
        });
    }

    /**
     * Runs the factory on the Swing thread and blocks until it finishes. If the wait is
     * interrupted or the factory throws, the exception goes to the comp-utils handler. The method
     * then returns whatever the reference holds, which is null when the factory did not complete.
     */
    private static <T> T getResourceOnSwingThread(final Factory<T> factory) {
        final AtomicReference<T> reference = new AtomicReference<T>();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    reference.set(factory.create());
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            ProjectExceptionHandler.generateCompUtilsHandler().handle(e);
        }
        return reference.get();
    }

    private static FileSystemAnalyzer analyzeFileSystem(
            final ProjectCanvasController dropDownListController,
            FileSystemAnalyzerBuilder fileSystemAnalyzerBuilder, File rootFolder) throws ProjectException {
        // The same analyzer serves both the cancel hooks and the scan, so cancelling from the
        // canvas stops the scan that start runs.
        final FileSystemAnalyzer fileSystemAnalyzer = fileSystemAnalyzerBuilder.create();
        // Full cancel: stops the scan and then, on the Swing thread, disposes the canvas factory
        // singleton. The decorator is also given fileSystemAnalyzer::cancel, a second hook that
        // stops the scan without the dispose.
        Cancellable cancellable = () -> {
            fileSystemAnalyzer.cancel();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ProjectCanvasFactorySingleton.getInstance().dispose();
                }
            });
        };
        // The progress child is posted with invokeLater while start runs on the calling thread, so
        // the scan may begin before the child is shown.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dropDownListController.setChild(new CancellableProjectCanvasChildDecorator(
                    new ProjectCreationCanvasChild(), cancellable, fileSystemAnalyzer::cancel));
            }
        });
        fileSystemAnalyzer.start(rootFolder);
        return fileSystemAnalyzer;
    }
}
