/*
 * Creates fixed-path metadata managers for a project location. Both methods derive the metadata
 * directory from the location and build a V2 core handler over it. canBuild only asks that handler
 * whether core metadata is defined there. build wires the handler with a fixed-path path handler
 * into the manager, without calling canBuild first.
 */
package com.mathworks.toolbox.slproject.project.metadata.fixedpath_v2;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.fixedpath.FixedPathMetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.fixedpath.FixedPathMetadataPathHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class FixedPathMetadataManagerFactoryV2 implements MetadataManagerFactory {

    @Override
    public MetadataManager build(File location, FileStatusCache fileStatusCache) throws ProjectException {
        MetadataLocation metadataLocation = new ProjectMetadataLocation(location);
        FixedPathCoreMetadataHandlerV2 fixedPathHandler = new FixedPathCoreMetadataHandlerV2(metadataLocation.getDirectory());
        // The path handler works on the same metadata directory as the core handler and is given
        // "UTF-8" as its encoding.
        FixedPathMetadataPathHandler fixedPathMetadataPathHandler = new FixedPathMetadataPathHandler(metadataLocation.getDirectory(), "UTF-8");
        return new FixedPathMetadataManager(location, fileStatusCache, fixedPathHandler, fixedPathMetadataPathHandler);
    }

    @Override
    public boolean canBuild(File location) {
        MetadataLocation metadataLocation = new ProjectMetadataLocation(location);
        // This handler is built only for the check and is discarded afterwards.
        FixedPathCoreMetadataHandlerV2 fixedPathHandler = new FixedPathCoreMetadataHandlerV2(metadataLocation.getDirectory());
        return fixedPathHandler.isCoreMetadataDefined();
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("metadata.type.fixedLength");
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public String getId() {
        // The id "fixedPath" differs from the handler's type tag "fixedPathV2".
        return "fixedPath";
    }

}
