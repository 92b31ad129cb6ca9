package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import java.io.File;
import java.io.IOException;

/**
 * Thrown when there is an error when creating the security directory.
 */
public class UnableToCreateSecurityDirectoryIOException extends IOException {

    public UnableToCreateSecurityDirectoryIOException(File directory) {
        // Reuses the localized text of UnableToCreateSecurityDirectoryException, so callers that
        // expect an IOException get the same message.
        super(new UnableToCreateSecurityDirectoryException(directory).getLocalizedMessage());
    }

}
