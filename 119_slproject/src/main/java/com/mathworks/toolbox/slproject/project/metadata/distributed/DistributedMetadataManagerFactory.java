/*
 * Offers the distributed metadata layout. canBuild reports whether a directory already holds
 * distributed core metadata, and build creates a DistributedMetadataManager for it. Each call
 * creates new objects, and the factory keeps no state between calls.
 */
package com.mathworks.toolbox.slproject.project.metadata.distributed;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataLocation;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Handles project modes where a core metadata file is required and a distributed metadata file structure
 */
public class DistributedMetadataManagerFactory implements MetadataManagerFactory
{
    @Override
    public MetadataManager build(final File directory, final FileStatusCache fFileStatusCache) throws ProjectException
    {
        return new DistributedMetadataManager(directory, fFileStatusCache);
    }

    @Override
    public boolean canBuild(final File directory)
    {
        // Maps the project directory to its metadata directory the same way the manager's public
        // constructor does, so canBuild checks the location that build will later use.
        final MetadataLocation metadataLocation = new ProjectMetadataLocation(directory);

        final DistributedCoreMetadataHandler metadataHandler = new DistributedCoreMetadataHandler(metadataLocation.getDirectory());
        // Only a defined core metadata file qualifies; per-path definition files alone do not make
        // the directory buildable.
        return metadataHandler.isCoreMetadataDefined();
    }

    @Override
    public String getName()
    {
        return SlProjectResources.getString("metadata.type.distributed");
    }

    @Override
    public boolean isLegacy()
    {
        // This layout is not legacy.
        return false;
    }

    @Override
    public String getId()
    {
        // Same text as TYPE_DISTRIBUTED in DistributedCoreMetadataHandler, but held as a separate
        // literal, so changing one does not change the other.
        return "distributed";
    }
}
