package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

/**
 * This class is used to create an exception when a working folder path parameter
 * points to a folder rather than a file.
 */
public class WorkingFolderNotAFileException extends CoreProjectException {

    /**
     * The exception message received when the parameter value indicates a folder path
     * rather than a file.
     *
     * @param file The folder path assigned to the working folder parameter.
     */
    public WorkingFolderNotAFileException(final File file) {
        // This uses the key ending in "notfile", and the folder case uses the key ending in
        // "file", so the two keys must not be swapped.
        super(
            "workingFolder.exception.rejection.notfile", //$NON-NLS-1$
            file
        );
    }
}
