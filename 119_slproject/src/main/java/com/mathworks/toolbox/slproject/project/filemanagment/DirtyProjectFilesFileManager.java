/*
 * Narrows the grouped file manager to files that belong to a project and carry the Dirty blocking
 * status, and offers save and discard operations over them. Its converter factory makes the base
 * class run a single pass, and each converter keeps a file only when it has an owning reference
 * and is dirty. Warning listeners are shared by both actions, and the base class's action
 * listeners are passed to every action run.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.filemanagment.closablestatus.Dirty;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.DiscardChangesInDirtyFileAction;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.SaveDirtyModelAction;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The DirtyProjectFilesFileManager manages dirty files of the project.
 *
 */
public class DirtyProjectFilesFileManager extends AbstractFileManager {
    
    private final SaveDirtyModelAction fSaveDirtyModelAction;
    
    private final DiscardChangesInDirtyFileAction fDiscardChangesInDirtyFileAction;
    
    public DirtyProjectFilesFileManager(final ProjectManagementSet projectManagementSet) {
        // Each action is created once per manager, so warning listeners registered on it persist
        // across calls.
        super(projectManagementSet, new DirtyProjectFilesFileConverterFactory());
        fSaveDirtyModelAction = new SaveDirtyModelAction();
        fDiscardChangesInDirtyFileAction = new DiscardChangesInDirtyFileAction();
    }
    
    public SaveDirtyModelAction getSaveDirtyModelAction() {
        return fSaveDirtyModelAction;
    }
    
    public DiscardChangesInDirtyFileAction getDiscardChangesInDirtyModelAction() {
        
        return fDiscardChangesInDirtyFileAction;
    }
    
    /**
     * Collects the dirty files of every project into one set and saves them in a single action
     * call.
     */
    public void saveAllChanges() throws ProjectException {
        
        final Map<ProjectReference, Collection<File>> filesGroupedByProjectReference =// 
            getFilesGroupedByProject();
        
        final Collection<File> filesForAllProjectReferences = new HashSet<File>();
        final Set<ProjectReference> keySet = filesGroupedByProjectReference.keySet();
        for (final ProjectReference projectReference : keySet) {
            filesForAllProjectReferences.addAll(filesGroupedByProjectReference.get(projectReference));
        }
        getSaveDirtyModelAction().performAction(filesForAllProjectReferences, fActionListeners);
    }
    
    /**
     * Unlike saving, discarding runs once per project group. Afterwards the loaded file list is
     * refreshed so its contents reflect the discarded changes.
     */
    public void discardAllChanges() throws ProjectException {
        
        final Map<ProjectReference, Collection<File>> filesGroupedByProjectReference =// 
            getFilesGroupedByProject();
        
        final Set<ProjectReference> keySet = filesGroupedByProjectReference.keySet();
        for (final ProjectReference projectReference : keySet) {
            
            final Collection<File> files = filesGroupedByProjectReference.get(projectReference);
            getDiscardChangesInDirtyModelAction().performAction(files, fActionListeners);             
        }
        refreshLoadedFileList();
    }
    
    @Override
    public void addWarningListener(final WarningListener dirtyCurrentFileWarningListener) {
        fSaveDirtyModelAction.addWarningListener(dirtyCurrentFileWarningListener);
        fDiscardChangesInDirtyFileAction.addWarningListener(dirtyCurrentFileWarningListener);
    }
    
    @Override
    public void removeWarningListener(final WarningListener dirtyCurrentFileWarningListener) {
        fSaveDirtyModelAction.removeWarningListener(dirtyCurrentFileWarningListener);
        fDiscardChangesInDirtyFileAction.removeWarningListener(dirtyCurrentFileWarningListener);
    }
    
    private static class DirtyProjectFilesFileConverterFactory //
        implements FileConverterFactory {
        
        @Override
        public FileConverter create(final LoadedFile convertedFile, final ProjectReference projectReference) {
            return new DirtyProjectFilesFileConverter(convertedFile, projectReference);
        }
        
        @Override
        public boolean compareToProjectFiles() {
            return false;
        }
        
        private static class DirtyProjectFilesFileConverter //
            implements FileConverter {
            
            private final LoadedFile fLoadedFile;
            private final ProjectReference fProjectReference;
            
            DirtyProjectFilesFileConverter(final LoadedFile loadedFile, final ProjectReference projectReference) {
                
                fLoadedFile = loadedFile;
                fProjectReference = projectReference;
            }
            
            @Override
            public boolean accept(final File originalFile) {
                return (fProjectReference != null) && (fLoadedFile.getBlockingStatus().contains(Dirty.getInstance()));
            }
            
            @Override
            public LoadedFile getFileToAdd() {
                return fLoadedFile;
            }
            
            @Override
            public ProjectReference getProjectReference(final ProjectReference projectRef) {
                return fProjectReference;
            }
        }
    }
}
