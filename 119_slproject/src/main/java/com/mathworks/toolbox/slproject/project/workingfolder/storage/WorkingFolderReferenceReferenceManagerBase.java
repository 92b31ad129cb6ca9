/*
 * Reads working-folder references from project metadata. The generic base gets a single reader,
 * which accepts only relative references and resolves them against the project root. The base is
 * pointed at the working-folder root from the metadata path manager. The validation and
 * duplicate-entry hooks are left empty.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.storage;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerBase;
import com.mathworks.toolbox.slproject.project.references.ReferenceReader;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/**
 *
 * Manager of working folders that deals with reading
 * of working folders
 *
 */
public class WorkingFolderReferenceReferenceManagerBase
        extends FolderReferenceManagerBase<WorkingFolderReference>
        implements WorkingFolderReferenceManager {

    private final ProjectMetadataManagerSet fProjectMetadataManagerSet;

    public WorkingFolderReferenceReferenceManagerBase(final ProjectMetadataManagerSet projectMetadataManagerSet,
                                                      final File projectRoot) {
        // The reader list comes from a static helper because instance fields cannot be used before
        // the superclass constructor has run.
        super(projectMetadataManagerSet, getSupportedReaders(projectRoot));
        fProjectMetadataManagerSet = projectMetadataManagerSet;
    }

    /**
     * Returns an immutable collection holding one element.
     */
    private static Collection<ReferenceReader<WorkingFolderReference>> getSupportedReaders(final File projectRoot) {
        return Collections.<ReferenceReader<WorkingFolderReference>>
                singleton(new WorkingFolderRelativeReferenceReader(projectRoot));
    }

    @Override
    protected MetadataPath getReferencesRootPath() {
        // Looked up from the metadata path manager on each call rather than cached.
        return fProjectMetadataManagerSet.getMetadataPathManager().getWorkingFolderRoot();
    }

    @Override
    protected void validateReference(File reference) throws ProjectException {
    }

    @Override
    protected void throwDuplicateEntryException(File reference) throws ProjectException {
    }
}
