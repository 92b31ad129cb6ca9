/*
 * Signals that requested data is absent from storage; a DataStorageException subtype whose
 * no-argument form supplies a default message, with message and cause variants too.
 */
package com.mathworks.toolbox.distcomp.storage;

/**
 * Thrown when requested data cannot be found in storage.
 */
public class DataNotFoundException extends DataStorageException {
    public DataNotFoundException() {
        super("Data does not exist in storage.");
    }

    public DataNotFoundException(String message) {
        super(message);
    }

    public DataNotFoundException(Throwable cause) {
        super(cause);
    }

    public DataNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
