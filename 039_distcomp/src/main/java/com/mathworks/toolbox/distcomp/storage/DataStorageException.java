/*
 * Base exception for data-storage failures, passing the error code, optional cause and message
 * parameters straight to StorageException.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Base class for all data storage related errors.
 */
public class DataStorageException extends StorageException {
    public DataStorageException(I18nMatlabIdentifiedMessageCreator errorCode, Throwable cause, Object... params) {
        super(errorCode, cause, params);
    }

    public DataStorageException(I18nMatlabIdentifiedMessageCreator errorCode, Object... params) {
        super(errorCode, params);
    }
}
