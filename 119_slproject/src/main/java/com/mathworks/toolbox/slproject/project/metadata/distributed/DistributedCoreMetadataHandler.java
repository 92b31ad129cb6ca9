/*
 * Core metadata handler for the distributed layout; it passes the metadata root and the type tag
 * "distributed" to the base handler.
 */
package com.mathworks.toolbox.slproject.project.metadata.distributed;

import com.mathworks.toolbox.slproject.project.metadata.distributed.core.CoreMetadataHandler;

import java.io.File;

class DistributedCoreMetadataHandler extends CoreMetadataHandler
{
    private static final String TYPE_DISTRIBUTED = "distributed";

    DistributedCoreMetadataHandler(final File rootDirectory)
    {
        super(rootDirectory, TYPE_DISTRIBUTED);
    }
}
