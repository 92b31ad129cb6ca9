/*
 * Builds FixedPathMetadataManager instances for a project folder and reports whether a folder
 * already holds metadata of this kind. Both handlers are rooted in the folder that
 * ProjectMetadataLocation resolves for the project.
 */
package com.mathworks.toolbox.slproject.project.metadata.fixedpath;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Factory fo metadata managers of type FixedPathMetadataManager
 */
public class FixedPathMetadataManagerFactory implements MetadataManagerFactory {

    /**
     * The manager gets the project folder itself and resolves the metadata folder on its own; the
     * handlers get the resolved folder directly.
     */
    public MetadataManager build(File project, FileStatusCache fileStateCache) throws ProjectException {
        MetadataLocation metadataLocation = new ProjectMetadataLocation(project);
        return 
            new FixedPathMetadataManager(
                    project, 
                    fileStateCache,
                    new FixedPathCoreMetadataHandler(metadataLocation.getDirectory()),
                    new FixedPathMetadataPathHandler(metadataLocation.getDirectory()));
    }

    /**
     * Builds a throwaway core handler and only checks whether core metadata is defined; nothing is
     * created on disk here.
     */
    public boolean canBuild(File project) {
        MetadataLocation metadataLocation = new ProjectMetadataLocation(project);
        return new FixedPathCoreMetadataHandler(metadataLocation.getDirectory()).isCoreMetadataDefined();
    }

    public String getName() {
        return SlProjectResources.getString("metadata.type.fixedLength");
    }

    /**
     * Always reports this format as legacy.
     */
    public boolean isLegacy() {
        return true;
    }

    public String getId() {
        return "fixedPathV1";
    }
}
