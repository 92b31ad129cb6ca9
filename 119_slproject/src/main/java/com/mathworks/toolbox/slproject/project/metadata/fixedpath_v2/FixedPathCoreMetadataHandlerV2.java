/*
 * Binds the shared core metadata handler to a root directory under the type tag "fixedPathV2",
 * adding nothing else.
 */
package com.mathworks.toolbox.slproject.project.metadata.fixedpath_v2;

import com.mathworks.toolbox.slproject.project.metadata.distributed.core.CoreMetadataHandler;

import java.io.File;

public class FixedPathCoreMetadataHandlerV2 extends CoreMetadataHandler {

    private static final String Type = "fixedPathV2";
    
    public FixedPathCoreMetadataHandlerV2(File rootDir) {
        super(rootDir, Type);
    }

}
