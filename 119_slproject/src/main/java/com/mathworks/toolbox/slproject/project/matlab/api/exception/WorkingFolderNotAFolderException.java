package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

/**
 * This class is used to create an exception when a working file path parameter points
 * to a file rather than a folder.
 */
public class WorkingFolderNotAFolderException extends CoreProjectException {

    /**
     * The exception message received when the parameter value indicates a file path
     * rather than a folder.
     *
     * @param file The file path assigned to the working folder parameter.
     */
    public WorkingFolderNotAFolderException(final File file) {
        // This uses the key ending in "file" for a file given as a folder, the counterpart of the
        // "notfile" key.
        super(
            "workingFolder.exception.rejection.file", //$NON-NLS-1$
            file
        );
    }
}
