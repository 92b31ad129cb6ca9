/*
 * Groups the files in the shared loaded-file list by the project reference they belong to, and
 * runs file-management actions over them. The constructor attaches a listener to that list and
 * starts its polling, so each instance must be closed to detach both; list updates are
 * re-broadcast to this manager's own listeners. getFilesGroupedByProject wraps each loaded file in
 * a FileConverter whose reference depends on which project holds the file, then collects accepted
 * files into a map whose keys are matched by UUID. runAction hands the files and listener lists to
 * the action, then refreshes the list.
 */
package com.mathworks.toolbox.slproject.project.filemanagement;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.CachedLoadedFileList;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.AbstractFileManagementAction;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.DirtyProjectFilesFileConverterFactory;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.ShadowedProjectFilesFileConverterFactory;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.RelativeProjectReference;
import com.mathworks.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.ObjectUtils;

public class ProjectFilesFileManager implements FileManager {
    /**
     * Shared with the ProjectManagementSet; every grouping call reads its loaded files afresh.
     */
    private final CachedLoadedFileList fFileList;
    private final ProjectManager fProjectManager;
    private final ProjectReference fRootProjectReference;

    /**
     * Forwards updates from the shared list to fListeners; kept in a field so close can remove the
     * same instance.
     */
    private final FileListUpdatedListener fListener;
    private final FileManager.FileConverterFactory fFileConverterFactory;
    private final CachedLoadedFileList.Polling fPolling;

    /**
     * Copy-on-write lists let listeners be added or removed while a broadcast or action iterates
     * over them, without ConcurrentModificationException.
     */
    private final Collection<FileListUpdatedListener> fListeners = new CopyOnWriteArrayList<FileListUpdatedListener>();
    private final Collection<WarningListener> fWarningListeners = new CopyOnWriteArrayList<WarningListener>();
    private final Collection<FileManagerActionListener> fActionListeners = new CopyOnWriteArrayList<FileManagerActionListener>();

    public ProjectFilesFileManager(final ProjectManagementSet pms, final FileManager.FileConverterFactory fileConverterFactory) {
        fFileList = pms.getLoadedFileList();
        fProjectManager = pms.getProjectManager();
        fFileConverterFactory = fileConverterFactory;
        // Reference for this manager's own project root: the default for files in this project
        // that have no other root reference, and the argument each converter's getProjectReference
        // receives.
        fRootProjectReference = new RelativeProjectReference("", fProjectManager.getProjectRoot(), null);

        fListener = new FileListUpdatedListener() {
            public void fileListUpdated() {
                broadcastFileListUpdated();
            }
        };
        // The listener is attached before start, and close undoes the two steps in reverse order.
        fFileList.addListener(fListener);

        fPolling = fFileList.start();
    }

    public static ProjectFilesFileManager createDirtyFileManager(final ProjectManagementSet pms) {
        return new ProjectFilesFileManager(pms, new DirtyProjectFilesFileConverterFactory());
    }

    /**
     * Unlike the dirty factory, the shadowed factory is built with the project manager.
     */
    public static ProjectFilesFileManager createShadowedFileManager(final ProjectManagementSet pms) {
        final ProjectManager projectManager = pms.getProjectManager();
        return new ProjectFilesFileManager(pms, new ShadowedProjectFilesFileConverterFactory(projectManager));
    }

    /**
     * Each LoadedFileUtils call wraps an instance in try-with-resources, so this runs even when
     * grouping throws.
     */
    public void close() {
        fPolling.close();
        fFileList.removeListener(fListener);
    }

    public void refresh() {
        fFileList.refresh();
    }

    public ProjectManager getProjectManager() {
        return fProjectManager;
    }

    public void addListener(final FileListUpdatedListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(final FileListUpdatedListener listener) {
        fListeners.remove(listener);
    }

    public void addActionListener(final FileManagerActionListener actionListener) {
        fActionListeners.add(actionListener);
    }

    public void addWarningListener(final WarningListener warningListener) {
        fWarningListeners.add(warningListener);
    }

    /**
     * Recomputes the whole map from the current loaded files on each call; nothing is cached
     * between calls.
     */
    public Map<ProjectReference, Collection<File>> getFilesGroupedByProject() throws ProjectException {
        final Map<ProjectReference, Collection<File>> result = new HashMap<ProjectReference, Collection<File>>();

        final Collection<FileConverter> fileConverters = ListTransformer.transform(fFileList.getLoadedFiles(),
                new Transformer<LoadedFile, FileConverter, ProjectException>() {
                    public FileConverter transform(final LoadedFile code) throws ProjectException {
                        final UniqueProjectFile ucf = convertToUniqueProjectFile(code);
                        // The reference manager's answer chooses whose project is asked: null
                        // means this manager's project, otherwise the loaded project found at that
                        // reference's location.
                        final ProjectReference rootReferenceFor = fProjectManager.getProjectReferenceManager().getRootReferenceFor(ucf);

                        final boolean fileIsInProject;
                        if (rootReferenceFor == null) {
                            fileIsInProject = fProjectManager.isFileInProject(ucf);
                        } else {
                            try {
                                // The store is looked up by canonical file, so the location is
                                // canonicalised first; the IOException this can raise is wrapped
                                // in the catch below.
                                final LoadedProject entry = SingletonProjectStore.getInstance()
                                        .getEntry(rootReferenceFor.getLocation().getCanonicalFile());
                                if (entry != null && entry.getProjectControlSet() != null) {
                                    fileIsInProject = entry.getProjectControlSet().getProjectManager().isFileInProject(ucf);
                                } else {
                                    //If entry or its control set is null, the project has not been loaded, therefore file is not in it.
                                    fileIsInProject = false;
                                }
                            } catch (IOException e) {
                                throw new CoreProjectException(e);
                            }
                        }
                        return getFileConverter(code, fileIsInProject, rootReferenceFor);
                    }
                });

        // With comparison on, every converter is tested against every project file, so the work
        // grows as project files times loaded files; otherwise each converter is tested once.
        if (fFileConverterFactory.compareToProjectFiles()) {
            iterateOverProjectFilesWithFileConverters(fileConverters, result);
        }
        else {
            // accept receives null here, so converters from factories that skip comparison must
            // handle it.
            iterateOverFileConverters(null, fileConverters, result);
        }
        return result;
    }

    private void iterateOverProjectFilesWithFileConverters(final Collection<FileConverter> fileConverters,
                                                           final Map<ProjectReference, Collection<File>> result) throws ProjectException {
        for (final File projectFile : fProjectManager.getProjectFiles()) {
            iterateOverFileConverters(projectFile, fileConverters, result);
        }
    }

    private void iterateOverFileConverters(final File projectFile,
                                           final Collection<FileConverter> fileConverters,
                                           final Map<ProjectReference, Collection<File>> result) throws ProjectException {
        for (final FileConverter fileConverter : fileConverters) {
            // Each accepting converter adds its own file, wrapped as a UniqueProjectFile, under
            // the reference it derives from the manager's root reference.
            if (fileConverter.accept(projectFile)) {
                final UniqueProjectFile fileToAdd = convertToUniqueProjectFile(fileConverter.getFileToAdd());
                final ProjectReference projectRefToAddFileTo = fileConverter.getProjectReference(fRootProjectReference);
                addFileToProjectReferenceMap(result, projectRefToAddFileTo, fileToAdd);
            }
        }
    }

    /**
     * Files not in any loaded project get a null local root, files in this project get
     * fRootProjectReference, and files in another loaded project get that project's root
     * reference; for example, fileIsInProject false with any rootReferenceFor yields create(file,
     * null).
     */
    private FileConverter getFileConverter(final LoadedFile fileToConvert,
                                           final boolean projectContainsFileNode,
                                           final ProjectReference rootReferenceFor) throws ProjectException {
        if (projectContainsFileNode) {
            if (rootReferenceFor == null) {
                return fFileConverterFactory.create(fileToConvert, fRootProjectReference);
            }
            else {
                return fFileConverterFactory.create(fileToConvert, rootReferenceFor);
            }
        }
        else {
            return fFileConverterFactory.create(fileToConvert, null);
        }
    }

    /**
     * Uses the path, or the name when the path is empty, as LoadedFile.toFile does, and keeps the
     * blocking statuses.
     */
    private static UniqueProjectFile convertToUniqueProjectFile(final LoadedFile fileToAdd) {
        if (fileToAdd.getFilePath().isEmpty()) {
            return new UniqueProjectFile(fileToAdd.getFileName(), fileToAdd.getBlockingStatus());
        }
        return new UniqueProjectFile(fileToAdd.getFilePath(), fileToAdd.getBlockingStatus());
    }

    /**
     * Merges by UUID rather than by reference identity: if a key already has the UUID of the new
     * reference, the file joins that key's set and that key is kept.
     */
    private static void addFileToProjectReferenceMap(final Map<ProjectReference, Collection<File>> fileMap,
                                                     final ProjectReference projectRefToAddFileTo,
                                                     final File fileToAdd) throws ProjectException {
        final Collection<ProjectReference> keys = getKeySetMatching(fileMap, projectRefToAddFileTo);
        validateNoMultipleEntries(keys);

        final Collection<File> filesInProject;
        final ProjectReference projectToAddFileTo;
        // For example, with references A and A' of equal UUID, adding f1 under A creates key A
        // with {f1}; adding f2 under A' finds A and stores {f1, f2} under A.
        if (keys.size() == 1) {
            projectToAddFileTo = keys.toArray(new ProjectReference[1])[0];
            filesInProject = fileMap.get(projectToAddFileTo);
        }
        else {
            projectToAddFileTo = projectRefToAddFileTo;
            filesInProject = new HashSet<File>();
        }

        filesInProject.add(fileToAdd);
        // In the one-match case this re-stores the same set under the same key; in the zero-match
        // case it adds the new key.
        fileMap.put(projectToAddFileTo, filesInProject);
    }

    public Collection<File> getManagedFilesForProjectReference(final ProjectReference chosenProjectReference)
            throws ProjectException {
        // Builds the full map first, so each call pays for a complete regrouping.
        final Map<ProjectReference, Collection<File>> fileMap = getFilesGroupedByProject();
        final Collection<ProjectReference> entries = getKeySetMatching(fileMap,
                chosenProjectReference);
        // No matching UUID yields a new empty set rather than null.
        if (entries.isEmpty()) {
            return new HashSet<File>();
        }
        validateNoMultipleEntries(entries);
        return fileMap.get(entries.toArray(new ProjectReference[1])[0]);
    }

    private static void validateNoMultipleEntries(final Collection<ProjectReference> entries)
            throws ProjectException {
        if (entries.size() > 1) {
            // More than one key with the same UUID breaks the one-key-per-UUID rule kept by
            // addFileToProjectReferenceMap; the exception carries no message.
            throw new CoreProjectException(new IllegalStateException());
        }
    }

    private static Collection<ProjectReference> getKeySetMatching(final Map<ProjectReference, Collection<File>> fileMap,
                                                                  final ProjectReference chosenProjectReference) {
        final Predicate<ProjectReference> filter = new Predicate<ProjectReference>() {
            public boolean accept(final ProjectReference projectReference) {
                // ObjectUtils.equals is null-safe, so a chosen reference with a null UUID matches
                // keys whose UUID is also null.
                return ObjectUtils.equals(chosenProjectReference.getUUID(), projectReference.getUUID());
            }
        };
        return ListTransformer.transform(fileMap.keySet(), new SafeTransformer<ProjectReference, ProjectReference>() {
            public ProjectReference transform(final ProjectReference projectRef) {
                // Mismatched keys become null; callers read the returned collection's size as the
                // number of matching keys.
                return filter.accept(projectRef) ? projectRef : null;
            }
        });
    }

    private void broadcastFileListUpdated() {
        // Called through fListener whenever the shared list reports an update; listeners are
        // notified in the order they were added.
        for (final FileListUpdatedListener listener : fListeners) {
            listener.fileListUpdated();
        }
    }

    private Collection<File> getAllFiles() throws ProjectException {
        final Map<ProjectReference, Collection<File>> fileMap = getFilesGroupedByProject();

        // Unions every project's files into one HashSet.
        return ListTransformer.accumulateInto(new HashSet<File>(), fileMap.values(), ListTransformer.<Collection<File>>identity());
    }

    public void runAction(final AbstractFileManagementAction actionToRun) throws ProjectException {
        final Collection<File> allFiles = getAllFiles();
        runAction(actionToRun, allFiles);
    }

    public void runAction(final AbstractFileManagementAction actionToRun,
                          final Collection<? extends File> filesForAction) throws ProjectException {
        // The action gets the live warning and action listener lists; the shared list is refreshed
        // after the action returns, but not when it throws.
        actionToRun.performAction(filesForAction, fWarningListeners, fActionListeners);
        refresh();
    }
}
