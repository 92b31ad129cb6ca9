package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

/**
 * Storage startup failure, reported as a ServiceStarterException to service starters; its text is its cause's.
 */
public class StorageInitException extends ServiceStarterException {
    public StorageInitException(String message) {
        super(new Exception(message));
    }

    public StorageInitException(String message, Throwable cause) {
        super(new Exception(message, cause));
    }
}
