package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata;

import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.MetadataTypeChecker;

/**
 * Checks that the file holds project metadata of type "File".
 */
public class FileMetadataChecker extends MetadataTypeChecker {
    /**
     * Accepts only metadata whose type is "File".
     */
    public FileMetadataChecker() {
        super("File");
    }
}
