package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Thrown by a validator when the user chooses not to go on with an export.
 */
public class AbortProjectExportException extends ProjectException {
    public AbortProjectExportException() {
        super("The project export was cancelled.", null);
    }
}
