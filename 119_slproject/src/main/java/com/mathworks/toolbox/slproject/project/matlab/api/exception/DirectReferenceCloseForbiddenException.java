package com.mathworks.toolbox.slproject.project.matlab.api.exception;

import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIMatlabException;

/**
 * Exception class is thrown when a close method is called on a direct
 * reference.
 */
public class DirectReferenceCloseForbiddenException extends MatlabAPIMatlabException {

    /**
     * Exception constructor.
     */
    public DirectReferenceCloseForbiddenException() {
        // Unlike its neighbours, this passes a MATLAB-style error identifier rather than a dotted
        // message key.
        super("MATLAB:project:api:DirectReferenceCloseForbidden");
    }
}
