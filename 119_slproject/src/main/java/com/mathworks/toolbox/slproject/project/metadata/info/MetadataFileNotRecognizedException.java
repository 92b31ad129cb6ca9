package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Signals a metadata file that is not recognized or cannot be traced to a metadata path.
 */
public class MetadataFileNotRecognizedException extends ProjectException {

    /**
     * Passes the class name as both constructor strings, so it carries no file or cause.
     */
    public MetadataFileNotRecognizedException() {
        super("MetadataFileNotRecognizedException", "MetadataFileNotRecognizedException");
    }
}
