package com.mathworks.toolbox.distcomp.mjs.storage;

import java.sql.SQLException;

/**
 * Exceptions thrown by implementations of {@link CredentialStorage}.
 */
public abstract class CredentialStorageException extends StorageException {

    /**
     * Instantiates a CredentialStorageException wrapping, for example, an exception thrown by the underlying data
     * store implementation.
     * @param errorCode identifies the specific credential storage error
     * @param cause the original exception that caused this credential storage exception
     * @param msgArgs arguments to be used when formatting the error message
     */
    public CredentialStorageException(CredentialStorageErrorCode errorCode, SQLException cause, Object... msgArgs) {
        // An SQLException cause selects this overload as the more specific match over Throwable.
        super(errorCode, cause, msgArgs);
    }

    /**
     * Used for causes that are not SQL errors, such as encryption or decryption failures.
     */
    public CredentialStorageException(CredentialStorageErrorCode errorCode, Throwable cause, Object... msgArgs) {
        super(errorCode, cause, msgArgs);
    }

    /**
    * Instantiates a CredentialStorageException, for example, when the underlying datastore exception should not be
    * exposed to the caller.
    * @param errorCode identifies the specific credential storage error
    * @param msgArgs arguments to be used when formatting the error message
    */
    public CredentialStorageException(CredentialStorageErrorCode errorCode, Object... msgArgs) {
        // No cause is attached, so the underlying datastore exception does not reach the caller.
        super(errorCode, msgArgs);
    }
}
