/*
 * Creates a project from an existing folder. A background executor thread first gets a creation
 * canvas and an error context from the Swing thread. It then scans the root into project files and
 * path folders while a cancellable progress child is shown, populates the project and loads it. A
 * store listener, registered before the load, waits for the project to appear as a top-level
 * project and then opens the welcome tool on the Swing thread. Cancelling the scan stops the
 * analyzer and tears down the canvas, and a ProjectException is reported through the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.util.UUIDGenerator;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.CancellableProjectCanvasChildDecorator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCreationCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.OpenProjectAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.FileSystemAnalyzer;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.ProjectPopulateAction;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FileListingStrategy;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.FoldersOnPathCollection;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.ProjectAwareFilteredFileCollectionDecorator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Factory;

public class CreateFromFilesAction extends MJAbstractAction
{
    /**
     * The root folder is both where the scan starts and the key used to recognise the new project
     * among the store's projects; the name is only passed to ProjectPopulateAction.
     */
    private final File fProjectRoot;
    private final String fProjectName;

    public CreateFromFilesAction(File projectRoot, String projectName)
    {
        fProjectRoot = projectRoot;
        fProjectName = projectName;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // The work runs on the project executor, off the event thread, which
        // getResourceOnSwingThread needs because invokeAndWait throws if called from the event
        // dispatch thread.
        ProjectExecutor.getInstance().execute(new Runnable(){
            @Override
            public void run()
            {
                // Both lookups block until the Swing thread has built them, and either may be null
                // if that wait was interrupted or the factory threw.
                final ProjectCanvasController projectCanvasController = getProjectCanvasController();
                final ViewContext viewContext = getViewContext(projectCanvasController);

                try
                {
                    // One collection gathers folders for the path, the other the files listed
                    // under the root; both are handed to the analyzer and read back once it
                    // returns.
                    FoldersOnPathCollection foldersOnPathCollection = new FoldersOnPathCollection();
                    ProjectAwareFilteredFileCollectionDecorator projectAwareCollection = new ProjectAwareFilteredFileCollectionDecorator(new FileListingStrategy(fProjectRoot).create());
                    FileSystemAnalyzer analyzer = analyzeFileSystem(projectCanvasController, Arrays.<FilteredFileCollection>asList(foldersOnPathCollection, projectAwareCollection));

                    // A cancelled scan creates nothing, and the cancel handler has already queued
                    // the canvas teardown.
                    if (analyzer.isCancelled())
                    {
                        return;
                    }

                    // Files from the root listing become project files, and the folder collection
                    // becomes path entries.
                    final ProjectPopulateAction projectPopulateAction = ProjectPopulateAction.create(fProjectRoot, fProjectName);
                    projectPopulateAction.addFiles(projectAwareCollection.getFiles());
                    projectPopulateAction.addFoldersToPath(foldersOnPathCollection.getFiles());

                    // The listener is added before loadProject so a refresh caused by the load is
                    // not missed, and it stays registered until the project appears or its load
                    // fails.
                    final AbstractProjectStoreListener listener = new AbstractProjectStoreListener()
                    {
                        @Override
                        public void refreshCompleted()
                        {
                            postProjectCreationAction(this, viewContext);
                        }

                        @Override
                        public void failedToLoadTopLevelProject(LoadedProject project)
                        {
                            // Failures of other projects are ignored; only a failed load of this
                            // root unregisters the listener, so no welcome tool follows.
                            if (fProjectRoot.equals(project.getProjectRoot()))
                            {
                                SingletonProjectStore.getInstance().removeListener(this);
                            }
                        }
                    };
                    SingletonProjectStore.getInstance().addListener(listener);

                    OpenProjectAction.loadProject(fProjectRoot, viewContext);
                }
                catch (ProjectException e)
                {
                    viewContext.handle(e);
                }
            }
        });
    }

    /**
     * Runs on every store refresh until the new project is a top level project. It then
     * unregisters itself, so the welcome tool is shown at most once per creation.
     */
    private void postProjectCreationAction(final AbstractProjectStoreListener listener, final ViewContext viewContext)
    {
        LoadedProject loadedProject = null;
        // The loop checks every top-level project without stopping early, so the last match wins.
        // Until the load completes nothing matches, the method returns and the listener waits for
        // the next refresh.
        for (LoadedProject root : SingletonProjectStore.getInstance().getTopLevelProjects())
        {
            if (root.getProjectRoot().equals(fProjectRoot))
            {
                loadedProject = root;
            }
        }
        if (loadedProject == null)
        {
            return;
        }

        SingletonProjectStore.getInstance().removeListener(listener);
        final ProjectControlSet projectControlSet = loadedProject.getProjectControlSet();

        // Finding the project UI and showing the welcome tool are Swing work, so they are queued
        // on the event thread instead of running inside the store callback.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final ProjectUI ui = ProjectOverlayWindow.findProjectUI(projectControlSet);
                    // The welcome tool action is invoked directly with no event.
                    new ShowWelcomeToolAction(ui).actionPerformed(null);
                }
                catch (ProjectException e)
                {
                    viewContext.handle(e);
                }
            }
        });
    }

    private ProjectCanvasController getProjectCanvasController()
    {
        return getResourceOnSwingThread(new Factory<ProjectCanvasController>()
        {
            @Override
            public ProjectCanvasController create()
            {
                // Each creation gets its own canvas, keyed by a freshly generated UUID.
                return ProjectCanvasFactorySingleton.getInstance().provideFor(UUIDGenerator.generateUUID());
            }
        });
    }

    private ViewContext getViewContext(final ProjectCanvasController projectCanvasController)
    {
        return getResourceOnSwingThread(new Factory<ViewContext>()
        {
            @Override
            public ViewContext create()
            {
                // Exceptions handled through this context are tied to the new canvas's component.
                return new DeferredComponentExceptionHandler(projectCanvasController.getComponent());
            }
        });
    }

    /**
     * Runs the factory on the Swing thread and blocks the caller until it finishes, with an
     * AtomicReference carrying the result across threads. If the wait is interrupted or the
     * factory throws, the error goes to the shared handler and null is returned.
     */
    private static <T> T getResourceOnSwingThread(final Factory<T> f)
    {
        final AtomicReference<T> resource = new AtomicReference<T>();

        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    resource.set(f.create());
                }
            });
        }
        catch (InterruptedException | InvocationTargetException e)
        {
            ProjectExceptionHandler.generateCompUtilsHandler().handle(e);
        }

        return resource.get();
    }

    private FileSystemAnalyzer analyzeFileSystem(final ProjectCanvasController projectCanvasController,
                                            Collection<FilteredFileCollection> fileCollections) throws ProjectException
    {
        final FileSystemAnalyzer fileSystemAnalyzer = new FileSystemAnalyzer(fileCollections);
        // Cancel stops the analyzer at once on the calling thread. It then removes the current
        // canvas child and disposes the canvas factory on the Swing thread.
        final Cancellable cancellable = new Cancellable()
        {
            @Override
            public void cancel()
            {
                fileSystemAnalyzer.cancel();

                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ProjectCanvasFactorySingleton.getInstance().create().removeCurrentChild();
                        ProjectCanvasFactorySingleton.getInstance().dispose();
                    }
                });
            }
        };

        // The progress child is queued, not awaited, so the scan below may start before the
        // cancellable child is on screen.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                CancellableProjectCanvasChildDecorator child =
                        new CancellableProjectCanvasChildDecorator(new ProjectCreationCanvasChild(), cancellable);
                projectCanvasController.setChild(child);
            }
        });

        // The analyzer is returned so the caller can check isCancelled and then read the
        // collections it was built on.
        fileSystemAnalyzer.start(fProjectRoot);
        return fileSystemAnalyzer;
    }
}
