package com.mathworks.toolbox.distcomp.storage;

/**
 * Exception that indicates that the data was not found in storage.
 */
public class DataNotFoundException extends Exception {

    /**
     * Used when no message is supplied.
     */
    public DataNotFoundException() {
        super("Data does not exist in storage.");
    }

    public DataNotFoundException(String message) {
        super(message);
    }

    public DataNotFoundException(Throwable cause) {
        super(cause);
    }
}
