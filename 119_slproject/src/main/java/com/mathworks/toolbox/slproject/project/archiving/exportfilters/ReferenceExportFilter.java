/*
 * Drops chosen project references in two steps that share state. modify removes each reference
 * whose UUID is in the excluded set from the project's reference manager, and records that
 * reference's location in fExcludedRoots. filter later removes the projects at those roots from
 * the archive hierarchy. filter only sees roots that earlier modify calls recorded, so modify has
 * to run first for any root to be excluded.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Removes references from the project manager and marks their roots to be excluded.
 *
 */
public class ReferenceExportFilter extends ExportFilterImpl {
    private final Collection<String> fExcludeReferences;
    /**
     * Filled by modify and read by filter. It grows across calls and is never cleared.
     */
    private final Collection<File> fExcludedRoots;

    public ReferenceExportFilter(final Collection<String> excludedReferenceUUIDs) {
        fExcludeReferences = new HashSet<>(excludedReferenceUUIDs);
        fExcludedRoots = new HashSet<>();
    }

    /**
     * Removes references defined in {@link #fExcludeReferences}.
     *
     * @param projectManager {@inheritDoc}
     * @throws ProjectException
     */
    @Override
    public void modify(final ProjectManager projectManager) throws ProjectException {
        final FolderReferenceManager referenceManager = projectManager.getProjectReferenceManager();

        final Collection<ProjectReference> toRemove = new ArrayList<>();

        for (ProjectReference reference : (Collection<ProjectReference>) referenceManager.getReferences()) {
            if (fExcludeReferences.contains(reference.getUUID())) {
                toRemove.add(reference);
                File location = reference.getLocation();
                try {
                    // Canonicalised so that different spellings of the same folder become one
                    // entry in the set. If this fails, the error is logged and the location is
                    // kept as the reference gave it.
                    location = location.getCanonicalFile();
                }
                catch (final IOException e) {
                    ProjectExceptionHandler.logException(e);
                }
                fExcludedRoots.add(location);
            }
        }

        // Skips the call to the reference manager when no reference matched.
        if (!toRemove.isEmpty()) {
            referenceManager.removeReferences(toRemove);
        }
    }

    /**
     * @return the archive hierarchy with the excluded project roots removed.
     */
    @Override
    public ProjectHierarchy filter(final ProjectHierarchy existing) throws ProjectException {
        return existing.removeProjects(fExcludedRoots);
    }
}
