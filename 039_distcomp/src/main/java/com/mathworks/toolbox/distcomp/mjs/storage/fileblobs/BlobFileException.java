/*
 * Abstract base for blob-file storage errors; each subclass passes a BlobFileErrorCode and message
 * arguments, optionally with a cause, up to StorageException.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;

public abstract class BlobFileException extends StorageException {
    public BlobFileException(BlobFileErrorCode errorCode, Throwable cause, Object... messageArgs) {
        super(errorCode, cause, messageArgs);
    }

    public BlobFileException(BlobFileErrorCode errorCode, Object... messageArgs) {
        super(errorCode, messageArgs);
    }
}
