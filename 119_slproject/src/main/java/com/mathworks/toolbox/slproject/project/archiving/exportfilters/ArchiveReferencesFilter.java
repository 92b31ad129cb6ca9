package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;

/**
 * Controls whether the archiver keeps the references of the project.
 *
 */
public class ArchiveReferencesFilter extends ExportFilterImpl {
    /**
     * Volatile so that a value set through setArchiveReferences on another thread is seen by the
     * next filter call.
     */
    private volatile boolean fArchiveReferences;

    public ArchiveReferencesFilter(final boolean archiveReferences) {
        fArchiveReferences = archiveReferences;
    }

    /**
     * @param archiveReferences true if external references should be archived
     */
    public void setArchiveReferences(final boolean archiveReferences) {
        fArchiveReferences = archiveReferences;
    }

    /**
     * @return true if external references should be archived
     */
    public boolean areReferencesArchived() {
        return fArchiveReferences;
    }

    /**
     * Removes external references from the archive hierarchy if {@link #fArchiveReferences} is {@code false}.
     *
     * @inheritDoc
     */
    @Override
    public ProjectHierarchy filter(final ProjectHierarchy existing) {
        // When references are kept, the same hierarchy instance is returned untouched.
        return fArchiveReferences ? existing : existing.removeAllReferences();
    }
}
