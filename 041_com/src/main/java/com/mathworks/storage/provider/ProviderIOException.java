/*
 * Specialises ProviderException with the IOError code fixed, so callers supply only the location
 * and, optionally, the underlying cause.
 */
package com.mathworks.storage.provider;

/**
 * A ProviderException carrying the {@code IOError} error code.
 */
public class ProviderIOException extends ProviderException {
    ProviderIOException(StorageURI resourceLocation) {
        super(ProviderErrorCode.IOError, resourceLocation);
    }

    public ProviderIOException(StorageURI resourceLocation, Throwable cause) {
        super(ProviderErrorCode.IOError, resourceLocation, cause);
    }
}
