package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

/**
 * This exception indicates that the folder for removing from the project path
 * is not present on the Simulink project path.
 */
public class FolderNotOnPathException extends CoreProjectException {

    /**
     * Creates a exception to indicate that the folder path provided to remove to
     * a Simulink Project is not on the path for that project.
     *
     * @param folder The folder path to remove from the project path.
     */
    public FolderNotOnPathException(final File folder) {
        // As with the project reference exception, the File is passed as is and is not
        // dereferenced in this constructor.
        super(
            "exception.path.notOnProjectPath", //$NON-NLS-1$
            folder
        );
    }
}
