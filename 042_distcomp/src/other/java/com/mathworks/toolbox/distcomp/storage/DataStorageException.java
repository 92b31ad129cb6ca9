package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Thrown when a problem prevents proper storage or retrieval of data.
 */
public class DataStorageException extends MJSException {
    /**
     * Constructs a DataStorageException.
     * @param message detailed message
     * @param cause root cause
     */
    public DataStorageException(String message, Throwable cause) {
        // Each constructor here backs the matching DataNotFoundException constructor through
        // super, so changing or removing a signature here also breaks that subclass.
        super(message, cause);
    }

    /**
     * Constructs a DataStorageException with the provided message.
     * @param message detailed message
     */
    public DataStorageException(String message) {
        super(message);
    }

    /**
     * Constructs a DataStorageException with the given root cause.
     * @param cause root cause of this exception
     */
    public DataStorageException(Throwable cause) {
        super(cause);
    }
}
