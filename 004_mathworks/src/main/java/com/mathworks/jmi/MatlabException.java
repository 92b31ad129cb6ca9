package com.mathworks.jmi;

/**
 * Thrown by the synchronous calls of {@link Matlab} when MATLAB reports an error status.
 */
public class MatlabException extends Exception {
    public MatlabException() {
        super();
    }

    public MatlabException(String message) {
        super(message);
    }
}
