package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * A credential storage exception is thrown when a problem prevents proper 
 * storage or retrieval of a credentials object.
 */
public class CredentialStorageException extends MJSException {
    /**
     * Constructs a CredentialStorageException.
     *
     * @param message a detailed message 
     * @param cause   a root cause for this exception
     */
    public CredentialStorageException(String message, Throwable cause) {
        // H2CredentialStorage passes the failing SQLException here, so the database error stays
        // reachable through getCause.
        super(message, cause);
    }
}
