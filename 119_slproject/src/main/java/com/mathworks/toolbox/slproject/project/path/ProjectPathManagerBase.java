/*
 * Manages project-path folder references kept in project metadata by specializing a generic
 * folder-reference manager. References are read with a single reader that resolves paths relative
 * to the project root, and they are stored under the project-path root from the metadata path
 * manager. Adding references first checks every location against each prohibited folder and throws
 * on the first match before anything reaches the base class. A batch containing any prohibited
 * folder is therefore rejected whole. Hooks for the base class require locations inside the
 * project and raise a path-specific duplicate exception.
 */
package com.mathworks.toolbox.slproject.project.path;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.path.exception.DuplicatePathEntryException;
import com.mathworks.toolbox.slproject.project.path.exception.PathNotInProjectException;
import com.mathworks.toolbox.slproject.project.path.prohibitions.PathProhibitionSet;
import com.mathworks.toolbox.slproject.project.path.prohibitions.ProhibitedPathException;
import com.mathworks.toolbox.slproject.project.path.prohibitions.ProhibitedPathFolder;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerBase;
import com.mathworks.toolbox.slproject.project.references.ReferenceReader;
import com.mathworks.toolbox.slproject.project.references.types.RelativePathReferenceReader;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public class ProjectPathManagerBase extends FolderReferenceManagerBase<FolderReference>
{
    private final ProjectMetadataManagerSet fProjectMetadataManagerSet;
    private final File fProjectRoot;

    private final PathProhibitionSet fPathProhibitionSet;

    public ProjectPathManagerBase(final ProjectMetadataManagerSet projectMetadataManagerSet,
                                  final File projectRoot,
                                  final PathProhibitionSet pathProhibitionSet)
    {
        // The reader list is built by a static helper from projectRoot because the super call must
        // run before any field is assigned.
        super(projectMetadataManagerSet, generateReferenceReaders(projectRoot));
        fProjectMetadataManagerSet = projectMetadataManagerSet;
        fProjectRoot = projectRoot;
        fPathProhibitionSet = pathProhibitionSet;
    }

    private static Collection<ReferenceReader<FolderReference>> generateReferenceReaders(final File projectRoot)
    {
        return Collections.singleton((ReferenceReader<FolderReference>) new RelativePathReferenceReader(projectRoot));
    }

    /**
     * Base-class hook giving the metadata path under which references are stored.
     */
    protected MetadataPath getReferencesRootPath()
    {
        return fProjectMetadataManagerSet.getMetadataPathManager().getProjectPathRoot();
    }

    /**
     * Base-class hook that throws PathNotInProjectException when the file lies outside the project
     * root.
     */
    protected void validateReference(final File file) throws ProjectException
    {
        PathNotInProjectException.assertLocationInProject(file, fProjectRoot);
    }

    /**
     * Called by the base class when a reference already exists; it always throws.
     */
    protected void throwDuplicateEntryException(final File file) throws ProjectException
    {
        throw new DuplicatePathEntryException(file);
    }

    public void addReferences(final Collection<FolderReference> references) throws ProjectException
    {
        // Checked before super.addReferences, so a prohibited location leaves the stored
        // references unchanged.
        assertReferencesValidPathLocations(references);
        super.addReferences(references);
    }

    private void assertReferencesValidPathLocations(final Collection<FolderReference> references) throws ProjectException
    {
        for (FolderReference reference : references)
        {
            final File referenceLocation = reference.getLocation();

            for (ProhibitedPathFolder prohibited : fPathProhibitionSet.getProhibitedFolders())
            {
                if (prohibited.isProhibited(referenceLocation))
                {
                    // The exception message is the reason supplied by the matching prohibition.
                    throw new ProhibitedPathException(prohibited.getReason(referenceLocation));
                }
            }
        }
    }

}
