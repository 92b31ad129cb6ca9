package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

/**
 * Storage startup failure, reported as a ServiceStarterException to service starters.
 */
public class StorageInitException extends ServiceStarterException {
    public StorageInitException(String message) {
        super(message);
    }

    public StorageInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
