package com.mathworks.jmi;

/**
 * Thrown by the synchronous calls of {@link Matlab} when the engine reports an error status.
 */
public class MatlabException extends Exception {
    public MatlabException() {
        super();
    }

    public MatlabException(String message) {
        super(message);
    }
}
