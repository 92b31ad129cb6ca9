/*
 * Describes metadata files in two steps. The core file describer is tried first. Any other file is
 * resolved to its metadata path through the path finder, and the path is then described by the
 * chain of path describers.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;

import java.io.File;

/**
 * Describes the project core file and metadata definition files whose metadata
 * path can be found. If the file cannot be identified along with a metadata path,
 * there is no description.
 */
public class ProjectMetadataFileDescriber implements GenericFileDescriber {

    private final PathFinder fPathFinder;
    private final EntityDescriber<MetadataPath> fPathDescriber;
    private final ProjectCoreFileDescriber fProjectCoreFileDescriber;

    public ProjectMetadataFileDescriber(PathFinder pathFinder, MetadataPathManager pathManager) {
        fPathFinder = pathFinder;
        fPathDescriber = new ProjectPathDescriber(pathManager);
        fProjectCoreFileDescriber = new ProjectCoreFileDescriber(pathFinder);
    }

    @Override
    public boolean canDescribe(File file) {
        try {
            // A ProjectException thrown while resolving the path is logged here and turns into
            // false, so this check never throws.
            return fProjectCoreFileDescriber.canDescribe(file) ||
                  fPathFinder != null && fPathFinder.hasPath(file) &&
                    fPathDescriber.canDescribe(fPathFinder.getPathForDefinitionFile(file));
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            return false;
        }
    }

    @Override
    public String getDescriptionFor(File file) throws ProjectException {
        // Keeps the same priority as canDescribe, so the core file never reaches path resolution.
        if (fProjectCoreFileDescriber.canDescribe(file)) {
            return fProjectCoreFileDescriber.getDescriptionFor(file);
        } else {
            // The path is resolved again here, and unlike in canDescribe, resolution errors
            // propagate to the caller.
            MetadataPath path = fPathFinder.getPathForDefinitionFile(file);
            return fPathDescriber.getDescriptionFor(path);
        }
    }

}
