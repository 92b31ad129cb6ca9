package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

/**
 * This exception is thrown when the Simulink project file does not point
 * to a MATLAB file which can be used for running project shutdown.
 */
public class ShutdownFileIsNotMATLABCode extends CoreProjectException {

    /**
     * Creates an exception to indicate that the shutdown file in a Simulink Project
     * is not a MATLAB file.
     */
    public ShutdownFileIsNotMATLABCode() {
        // This takes no file or other argument, so the message key is the only value passed on.
        super(
            "initialization.shutdown.notMatlabCode" //$NON-NLS-1$
        );
    }
}
