package com.mathworks.toolbox.slproject.project.metadata.fixedpath;

import com.mathworks.toolbox.slproject.project.metadata.distributed.core.CoreMetadataHandler;

import java.io.File;

/**
 * Handler for core metadata. Core metadata will inlcude the project format version and 
 * the type the metadata manger. 
 */
public class FixedPathCoreMetadataHandler extends CoreMetadataHandler {

    /**
     * Type name handed to the core metadata handler to mark metadata written in this layout.
     */
    private static final String Type = "fixedPath";
    
    /**
     * Constructor
     * @param rootDir dir where project metadata is stored
     */
    public FixedPathCoreMetadataHandler(File rootDir) {
        // The core metadata sits under the same root directory as the rest of this layout.
        super(rootDir, Type);
    }
}
