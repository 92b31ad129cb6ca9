package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

/**
 * Thrown if any metadata files are not write permitted.
 */
public class NonWritableMetadataException extends CoreProjectException {

    /**
     * Carries only a message key, with no list of files.
     */
    public NonWritableMetadataException() {
        super("file.metadataWriteException");
    }
}
