package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.MetadataArchiver;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.labels.builtin.BuiltInLabelSet;
import com.mathworks.toolbox.slproject.project.managers.EventBroadCastingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.PathAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.memory.InMemoryMetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.ProjectMetadataPreference;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.CollectionUtils;

/**
 * Root project creation class.
 * Instances of this class are responsible for closing their associated ProjectManager.
 */
public class ProjectFromSourcesCreator implements ProjectFromFilesCreator {

    /**
     * Atomic because setProjectRoot() swaps the manager while listener callbacks read it.
     */
    private final AtomicReference<ProjectManager> fProjectManager;
    private final Collection<ProjectFromFilesCreatorListener> fListeners;
    private final ProjectEventsListener fListener;
    private final ExceptionHandler fExceptionHandler;

    /**
     * Create an instance of this class.
     *
     * @param projectRoot      root directory of the new project - must not be null
     * @param projectName      project name - must not be null
     * @param exceptionHandler handler for activity exceptions - must not be null
     * @throws ProjectException if a project cannot be created in the specified projectRoot
     */
    public ProjectFromSourcesCreator(File projectRoot, String projectName, ExceptionHandler exceptionHandler) throws ProjectException {
        // fListener is attached only after createLightweightProject(), so events raised by the
        // initial create and the built-in labels are not forwarded to listeners.
        fListeners = new CopyOnWriteArrayList<ProjectFromFilesCreatorListener>();

        final ProjectManager projectManager = createLightweightProject(projectRoot, projectName);
        fExceptionHandler = exceptionHandler;
        fProjectManager = new AtomicReference<ProjectManager>(projectManager);

        fListener = createProjectEventsListener();
        projectManager.addListener(fListener);
    }

    /**
     * Set a new project root folder.
     * This will create a new ProjectManager at the new root.
     * The current ProjectManager retained by this class will be closed.
     *
     * @param root new project root folder - must not be null
     * @throws ProjectException if a new project could not be created
     */
    public void setProjectRoot(File root) throws ProjectException {
        // Detach from the old manager before disposing it so its remaining events are not forwarded. Only the
        // name carries over; files, path folders and entry points do not. The reference is swapped
        // before dispose(), so get() never returns a disposed manager from here.
        final ProjectManager oldProjectManager = fProjectManager.get();

        final ProjectManager newProjectManager = createLightweightProject(root, oldProjectManager.getName());
        oldProjectManager.removeListener(fListener);
        newProjectManager.addListener(fListener);

        fProjectManager.set(newProjectManager);
        oldProjectManager.dispose();

        //Tell our listeners about the new project root
        for (ProjectFromFilesCreatorListener l : fListeners) {
            // Listeners hear of the new root only after the old manager has been disposed.
            l.projectRootUpdated(root);
        }
    }

    /**
     * Make the project's file list match the given files, removing and adding files as needed.
     *
     * @throws ProjectException if the files cannot be added to or removed from the project
     */
    public void setProjectFiles(Collection<File> files) throws ProjectException {
        final ProjectManager projectManager = fProjectManager.get();
        final Collection<File> currentFiles = projectManager.getProjectFiles();
        // Two-way difference. For example, current {a, b} and given {b, c} removes {a}, then adds
        // {c}. An empty difference skips that call.
        final Collection<File> filesToAdd = CollectionUtils.subtract(files, currentFiles);
        final Collection<File> filesToRemove = CollectionUtils.subtract(currentFiles, files);
        if (!filesToRemove.isEmpty()) {
            projectManager.remove(filesToRemove);
        }
        if (!filesToAdd.isEmpty()) {
            projectManager.add(filesToAdd);
        }
    }

    /**
     * Add the specified folder to the project path.
     */
    public void addPathFolder(File folder) throws ProjectException {
        final ProjectManager projectManager = fProjectManager.get();
        final File projectRoot = projectManager.getProjectRoot();
        final FolderReferenceManager projectPathManager = projectManager.getProjectPathManager();

        RelativeFolderReferenceFactory referenceFactory = new RelativeFolderReferenceFactory();
        // The folder is stored relative to the project root in force when it is added.
        FolderReference newFolderReference = referenceFactory.createFor(folder, projectRoot);
        projectPathManager.addReferences(Collections.singleton(newFolderReference));
    }

    /**
     * Remove the specified folder from the project path.
     */
    public void removePathFolder(File folder) throws ProjectException {
        final ProjectManager projectManager = fProjectManager.get();
        final FolderReferenceManager projectPathManager = projectManager.getProjectPathManager();

        // Removing a folder not on the path does nothing. Otherwise its root reference is removed.
        if (projectPathManager.isReference(folder)) {
            FolderReference folderToRemove = projectPathManager.getRootReferenceFor(folder);
            projectPathManager.removeReferences(Collections.singleton(folderToRemove));
        }
    }

    /**
     * Add an entry point to this project.
     */
    public void addEntryPoint(File file, EntryPointType type) throws ProjectException {
        final ProjectManager projectManager = fProjectManager.get();
        final EntryPointManager entryPointManager = projectManager.getEntryPointManager();

        EntryPointDefinition entryPointDefinition = new EntryPointDefinition(file);
        entryPointDefinition.setType(type);
        entryPointManager.setEntryPoint(entryPointDefinition);
    }

    /**
     * Remove the entry point associated with this file from this project.
     */
    public void removeEntryPoint(File file) throws ProjectException {
        final ProjectManager projectManager = fProjectManager.get();
        final EntryPointManager entryPointManager = projectManager.getEntryPointManager();
        entryPointManager.removeEntryPoint(file);
    }

    public void setProjectName(String newName) throws ProjectException {
        final ProjectManager projectManager = fProjectManager.get();
        projectManager.setName(newName);
    }

    public void addListener(ProjectFromFilesCreatorListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(ProjectFromFilesCreatorListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Return the in-memory ProjectManager owned by this class.
     * The ProjectManager will be only written to disk if this ProjectFromSourcesCreator is asked to create the project.
     *
     * @return project manager - never null
     */
    public ProjectManager getInMemoryProjectManager() {
        return fProjectManager.get();
    }

    public File create() throws ProjectException {
        final ProjectManager projectManager = fProjectManager.get();
        final File projectRoot = projectManager.getProjectRoot();

        // The archiver uses the factory chosen in ProjectMetadataPreference, not the in-memory
        // factory, so the written metadata follows that preference. The in-memory manager stays
        // owned here and still needs dispose().
        MetadataArchiver metadataArchiver = projectManager.createMetadataArchiver();
        metadataArchiver.setMetadataManagerFactory(new ProjectMetadataPreference().getValue().getFactory());
        metadataArchiver.archive(projectRoot);
        return projectRoot;
    }

    private ProjectManager createLightweightProject(File root, String name) throws ProjectException {
        //Use an in-memory metadata manager for the new Project until the user asks for the metadata to be written
        final InMemoryMetadataManager inMemoryMetadataManager = new InMemoryMetadataManager();
        // Keeps all metadata in memory, so nothing is written under root until create().
        final ProjectMetadataManagerSet metadataManagerSet = new ProjectMetadataManagerSet(root, new FileStatusCache(), new InMemoryMetadataManagerFactory(), inMemoryMetadataManager);


        // The outermost wrapper is returned, and listeners are attached to it.
        final ProjectManager eventBroadcaster = new EventBroadCastingProjectManager(
                new PathAwareProjectManager(
                        new ProjectManagerBase(root, metadataManagerSet)));

        //Create project Metadata in memory and then generate initial set of Built-In Labels
        eventBroadcaster.create(name);
        new BuiltInLabelSet().addToProject(eventBroadcaster);

        return eventBroadcaster;
    }

    /**
     * Detach before dispose so disposal events are not forwarded. The instance is not usable
     * afterwards.
     */
    public void dispose() {
        final ProjectManager projectManager = fProjectManager.get();
        projectManager.removeListener(fListener);
        projectManager.dispose();
        fListeners.clear();
    }

    private ProjectEventsListener createProjectEventsListener() {
        return new AbstractProjectEventsListener() {

            @Override
            public void fileListUpdated(Collection<File> files) {
                // A listener exception is passed to fExceptionHandler and the remaining listeners
                // are still notified.
                //Tell our listeners
                for (ProjectFromFilesCreatorListener l : fListeners) {
                    try {
                        l.fileListUpdated(files);
                    } catch (ProjectException e) {
                        fExceptionHandler.handle(e);
                    }
                }
            }

            @Override
            public void nameChanged() {
                // Reads the name from whichever manager is current, not from the event source.
                final String newName = fProjectManager.get().getName();
                for (ProjectFromFilesCreatorListener l : fListeners) {
                    l.projectNameUpdated(newName);
                }
            }

            @Override
            public void projectPathChanged() {
                final ProjectManager projectManager = fProjectManager.get();
                try {
                    // Failures go to fExceptionHandler, and then no listener is told.
                    final Collection<FolderReference> projectPath = projectManager.getProjectPathManager().getReferences();
                    //Tell our listeners
                    for (ProjectFromFilesCreatorListener l : fListeners) {
                        l.projectPathUpdated(projectPath);
                    }
                } catch (ProjectException e) {
                    fExceptionHandler.handle(e);
                }
            }

            @Override
            public void entryPointsChanged() {
                final ProjectManager projectManager = fProjectManager.get();
                try {
                    final Collection<EntryPoint> entryPoints = projectManager.getEntryPointManager().getEntryPoints();
                    //Tell our listeners
                    for (ProjectFromFilesCreatorListener l : fListeners) {
                        l.entryPointsUpdated(entryPoints);
                    }
                } catch (ProjectException e) {
                    fExceptionHandler.handle(e);
                }
            }
        };
    }
}
