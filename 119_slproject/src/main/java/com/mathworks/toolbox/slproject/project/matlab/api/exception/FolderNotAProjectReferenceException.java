package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

import java.io.File;

/**
 * This exception indicates that the folder for removing a linked project is not
 * present as a project reference in the Simulink project.
 */
public class FolderNotAProjectReferenceException extends CoreProjectException {

    /**
     * Creates a exception to indicate that the folder path provided to remove a
     * linked project from a Simulink Project is not that of a linked project.
     *
     * @param folder The folder path for the linked project.
     */
    public FolderNotAProjectReferenceException(final File folder) {
        // The folder is passed as a File rather than through toString(), so this constructor does
        // not dereference a null folder itself.
        super(
            "exception.path.notAProjectReference", //$NON-NLS-1$
            folder
        );
    }
}
