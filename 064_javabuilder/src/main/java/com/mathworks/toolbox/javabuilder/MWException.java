package com.mathworks.toolbox.javabuilder;

/**
 * Thrown when a deployed component cannot be started or one of its functions fails in the
 * runtime.
 */
public class MWException extends Exception {
    public MWException(String message) {
        super(message);
    }

    public MWException(String message, Throwable cause) {
        super(message, cause);
    }
}
