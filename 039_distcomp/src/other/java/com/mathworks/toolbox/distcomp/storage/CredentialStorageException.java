/*
 * Abstract base for credential-storage failures; its constructors accept only
 * CredentialStorageErrorCode values, not any message creator.
 */
package com.mathworks.toolbox.distcomp.storage;

/**
 * Represents failure of credential storage operations.
 */
public abstract class CredentialStorageException extends StorageException {

    public CredentialStorageException(CredentialStorageErrorCode errorCode, Throwable cause, Object... params) {
        super(errorCode, cause, params);
    }

    public CredentialStorageException(CredentialStorageErrorCode errorCode, Object... params) {
        super(errorCode, params);
    }
}
