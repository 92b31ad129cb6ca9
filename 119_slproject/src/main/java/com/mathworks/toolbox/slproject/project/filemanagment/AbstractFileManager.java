/*
 * Groups the files reported by the project management set's loaded file list by the project each
 * belongs to, and relays that list's update events to its own listeners. For each loaded file it
 * finds the project reference that owns the file and whether that project counts it as a project
 * file. It then hands the file, that flag and the reference to a converter factory supplied by the
 * subclass. The converters decide which files enter the result map, which is keyed by project
 * reference with keys merged by UUID. The constructor registers a listener on the loaded file
 * list, so dispose must be called to detach it.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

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
import com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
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

/**
 * Base class for file managers that group the loaded files by the project
 * they belong to.
 */
public abstract class AbstractFileManager implements FileManager {
    
    
    /**
     * Source of both the loaded file list and the project manager; held for the lifetime of this
     * manager.
     */
    private final ProjectManagementSet fProjectManagementSet;
    
    private final ProjectManager fProjectManager;
    
    /**
     * Reference to this manager's own project, built with an empty first argument and the project
     * root. It is used when a project file has no other owning reference, and it is the default
     * offered to converters.
     */
    private final ProjectReference fRootProjectReference;
    
    /**
     * Kept in a field so that dispose can remove the exact instance the constructor registered.
     */
    private final FileListUpdatedListener fListener;
    
    /**
     * Copy-on-write lists let listeners be added or removed while a broadcast is iterating,
     * without a ConcurrentModificationException; each broadcast walks a snapshot.
     */
    private final Collection<FileListUpdatedListener> fListeners = //
        new CopyOnWriteArrayList<FileListUpdatedListener>();
    
    private final FileManager.FileConverterFactory fFileConverterFactory;
    
    /**
     * Exposed to subclasses, which pass it to each action they perform.
     */
    protected final Collection<FileManagerActionListener> fActionListeners = //
        new CopyOnWriteArrayList<FileManagerActionListener>();
    
    protected AbstractFileManager(final ProjectManagementSet projectManagementSet, //
        final FileManager.FileConverterFactory fileConverterFactory) {
        
        fProjectManagementSet = projectManagementSet;
        fProjectManager = //
            fProjectManagementSet.getProjectManager();
        
        fFileConverterFactory = fileConverterFactory;
        fRootProjectReference = new RelativeProjectReference("", //
            fProjectManager.getProjectRoot(), null);
        
        fListener = new FileListUpdatedListener() {
            @Override
            public void fileListUpdated() throws ProjectException {
                broadcastFileListUpdated();
            }
        };
        // Registration comes last, after every field the forwarding listener relies on has been
        // assigned.
        fProjectManagementSet.getLoadedFileList().addListener(fListener);
    }
    
    /**
     * Stops at the first listener that throws, so later listeners are not notified of that update.
     */
    private void broadcastFileListUpdated() throws ProjectException {
        for (final FileListUpdatedListener fileListener : fListeners) {
            fileListener.fileListUpdated();
        }
    }
    
    @Override
    public void dispose() {
        // Only detaches from the loaded file list; listeners registered on this manager stay in
        // place.
        fProjectManagementSet.getLoadedFileList().removeListener(fListener);
    }
    
    @Override
    public ProjectManager getProjectManager() {
        return fProjectManager;
    }
    
    @Override
    public void addListener(final FileListUpdatedListener listener) {
        fListeners.add(listener);
    }
    
    @Override
    public void removeListener(final FileListUpdatedListener listener) {
        fListeners.remove(listener);
    }
    
    @Override
    public void addActionListener(final FileManagerActionListener listener) {
        fActionListeners.add(listener);
    }
    
    @Override
    public Map<ProjectReference, Collection<File>> getFilesGroupedByProject()
        throws ProjectException {
        
        return filesGroupedByProject();
    }
    
    /**
     * Rebuilt from the current loaded file list on every call; nothing is cached between calls. It
     * works in two stages: each loaded file first becomes a FileConverter that carries its owning
     * reference, then the converters are filtered and grouped into the map.
     */
    private Map<ProjectReference, Collection<File>> filesGroupedByProject()
        throws ProjectException {
        
        final Map<ProjectReference, Collection<File>> projectFiles = //
            new HashMap<ProjectReference, Collection<File>>();
        
        final Collection<FileConverter> convertedFileList =
            ListTransformer.transform(fProjectManagementSet.getLoadedFileList().getManagedFiles(),
                new Transformer<LoadedFile, FileConverter, ProjectException>() {
                    @Override
                    public FileConverter transform(final LoadedFile fileToConvert)
                        throws ProjectException {
                        
                        final UniqueProjectFile projectFile = //
                            convertToUniqueProjectFile(fileToConvert);
                        
                        // A null result means no referenced project claims the file, so membership
                        // is checked against this manager's own project.
                        final ProjectReference projectReference = fProjectManager.getProjectReferenceManager()//
                            .getRootReferenceFor(projectFile);
                        
                        boolean isProjectFile = false;
                        if (projectReference==null) {
                            isProjectFile = fProjectManager.isFileInProject(projectFile);
                        }
                        else {
                            try {
                                
                                // The owning project is looked up in the shared project store by
                                // the canonical form of its location, so different path spellings
                                // of the same folder find the same entry. Canonicalisation can
                                // fail with an IOException, which is wrapped in a
                                // CoreProjectException.
                                final LoadedProject loadedProject = ((ProjectStoreManager)SingletonProjectStore//
                                    .getInstance()).getEntry(projectReference.getLocation()//
                                        .getCanonicalFile());
                                
                                // A referenced project that is not currently loaded cannot be
                                // asked about the file, so the file is treated as outside any
                                // project.
                                if(loadedProject==null){
                                    isProjectFile = false;   
                                }
                                else {
                                    isProjectFile = loadedProject.getProjectControlSet()//
                                    .getProjectManager().isFileInProject(projectFile);
                                }
                            }
                            catch (final IOException e) {
                                throw new CoreProjectException(e);
                            }
                        }
                        return getFileConverter(fileToConvert, //
                            isProjectFile, projectReference);
                    }
                });
        
        // When the factory asks for comparison, every converter is tested against each file of
        // this project, so a converter's file can be offered once per matching project file; the
        // map's sets drop repeats. Otherwise a single pass is made with a null project file.
        if (fFileConverterFactory.compareToProjectFiles()) {
            
            iterateOverProjectFilesWithFileConverters(convertedFileList, projectFiles);
            
        }
        else {
            
            iterateOverFileConverters(null, convertedFileList, projectFiles);
        }
        
        return projectFiles;
    }
    
    private void iterateOverProjectFilesWithFileConverters( //
        final Collection<FileConverter> convertedFileList,
        final Map<ProjectReference, Collection<File>> projectFiles) throws ProjectException {
        
        for (final File projectFile : fProjectManager.getProjectFiles()) {
            
            iterateOverFileConverters(projectFile, convertedFileList, projectFiles);
        }
    }
    
    /**
     * Each converter that accepts the given project file (null in the single-pass case) nominates
     * a file. That file is wrapped as a UniqueProjectFile and filed under the reference the
     * converter returns, with the root reference offered as its default.
     */
    private void iterateOverFileConverters(final File projectFile,
        final Collection<FileConverter> convertedFileList,
        final Map<ProjectReference, Collection<File>> projectFiles)
            throws ProjectException {
        
        for (final FileConverter fileListToConvert : convertedFileList) {
            
            if (fileListToConvert.accept(projectFile)) {
                
                final UniqueProjectFile uniqueProjectFile = //
                    convertToUniqueProjectFile(fileListToConvert.getFileToAdd());
                
                final ProjectReference projectReference = //
                    fileListToConvert.getProjectReference(fRootProjectReference);
                
                addFileToProjectReferenceMap(projectFiles, projectReference, uniqueProjectFile);
            }
        }
    }
    
    /**
     * Picks the reference handed to the factory. A project file gets its owning reference, or the
     * root reference when it has no owning reference. Any file not in a project gets null, which
     * subclass converters can use to reject it.
     */
    private FileConverter getFileConverter(final LoadedFile fileToConvert,
        final boolean isProjectFile, final ProjectReference projectReference)
        throws ProjectException {
        
        FileConverter converter;
        if (isProjectFile) {
            
            ProjectReference currentProjectReference;
            if (projectReference==null) {
                currentProjectReference = fRootProjectReference;
                converter = fFileConverterFactory.create(fileToConvert, //
                    currentProjectReference);
            }
            else {
                converter = //
                    fFileConverterFactory.create(fileToConvert, projectReference);
            }
        }
        else {
            converter = fFileConverterFactory.create(fileToConvert, null);
        }
        return converter;
    }
    
    /**
     * Keys the file by its path, or by its file name when the path is the empty string; the
     * blocking status is carried over in both cases.
     */
    private static UniqueProjectFile convertToUniqueProjectFile(
        final LoadedFile fileToConvert) {
        
        if (fileToConvert.getFilePath().isEmpty()) {
            return new UniqueProjectFile(fileToConvert.getFileName(), //
                fileToConvert.getBlockingStatus());
        }
        else {
            return new UniqueProjectFile(fileToConvert.getFilePath(), //
                fileToConvert.getBlockingStatus());
        }
    }
    
    /**
     * Keys are matched by UUID rather than by reference equality, so a reference whose UUID
     * matches an existing key reuses that key and its set. For example, adding file a under R1 and
     * then file b under R2 with the same UUID gives one entry, R1 -> {a, b}. With no match, a new
     * HashSet is stored under the given reference.
     */
    private static void addFileToProjectReferenceMap(
        final Map<ProjectReference, Collection<File>> allProjectFiles,
        final ProjectReference parentProjectReference, final File file)
        throws ProjectException {
        
        final Collection<ProjectReference> projectReferencesMatchingParent =
            getKeySetMatching(allProjectFiles, parentProjectReference);
        // More than one key sharing the UUID breaks the grouping rule, and this is reported as an
        // error before anything is added.
        validateNoMultipleEntries(projectReferencesMatchingParent);
        
        ProjectReference key = parentProjectReference;
        Collection<File> projectFilesMatchingParent = new HashSet<File>();
        if (projectReferencesMatchingParent.size()==1) {
            
            final ProjectReference[] referencesArray = //
                projectReferencesMatchingParent//
                    .toArray(new ProjectReference[1]);
            key = referencesArray[0];
            projectFilesMatchingParent = allProjectFiles.get(key);
        }
        
        projectFilesMatchingParent.add(file);
        // The put is needed when a new set is created; for an existing key it stores the same set
        // again.
        allProjectFiles.put(key, projectFilesMatchingParent);
    }
    
    @Override
    public Collection<File> getManagedFilesForProjectReference(
        final ProjectReference projectReference) throws ProjectException {
        
        // Recomputes the full grouping and then selects by UUID, so each call costs a full
        // getFilesGroupedByProject.
        final Map<ProjectReference, Collection<File>> projectFiles = //
            filesGroupedByProject();
        
        final Collection<ProjectReference> projectReferencesMatchingParent =
            getKeySetMatching(projectFiles, projectReference);
        
        if (projectReferencesMatchingParent.isEmpty()) {
            // A reference with no matching files yields a fresh empty set rather than null.
            return new HashSet<File>();
        }
        
        validateNoMultipleEntries(projectReferencesMatchingParent);
        
        final ProjectReference[] referenceArray = //
            projectReferencesMatchingParent.toArray(new ProjectReference[1]);
        
        // Returns the set held in a map that was just built, so it is not shared with later calls.
        return projectFiles.get(referenceArray[0]);
    }
    
    /**
     * Guards the invariant that at most one map key carries a given UUID.
     */
    private static void validateNoMultipleEntries( //
        final Collection<ProjectReference> projectReferencesMatchingParent)
            throws ProjectException {
        
        if (projectReferencesMatchingParent.size()>1) {
            
            throw new CoreProjectException(new IllegalStateException());
        }
    }
    
    /**
     * Maps each key to itself when its UUID equals the chosen reference's UUID, and to null
     * otherwise. ObjectUtils.equals makes two null UUIDs count as equal. Callers read the size of
     * the result as the number of matching keys.
     */
    private static Collection<ProjectReference> getKeySetMatching(
        final Map<ProjectReference, Collection<File>> projectFiles,
        final ProjectReference chosenProjectReference) {
        
        final Predicate<ProjectReference> uuidMatchesCondition =
            new Predicate<ProjectReference>() {
                @Override
                public boolean accept(final ProjectReference referenceOfFilteredFile) {
                    return ObjectUtils.equals(chosenProjectReference.getUUID(), //
                        referenceOfFilteredFile.getUUID());
                    
                }
            };
            
        return ListTransformer.transform(projectFiles.keySet(),
            new SafeTransformer<ProjectReference, ProjectReference>() {
                
                @Override
                public ProjectReference transform( //
                    final ProjectReference referenceOfFilteredFile) {
                    
                    if (uuidMatchesCondition.accept(referenceOfFilteredFile)) {
                        
                        return referenceOfFilteredFile;
                    }
                    else {
                        return null;
                    }
                }
                
            });
    }
    
    /**
     * Lets subclasses ask the loaded file list to refresh after they change files, for example
     * after discarding changes.
     */
    protected void refreshLoadedFileList() {
        fProjectManagementSet.getLoadedFileList().refreshManagedFiles();
    }
}
