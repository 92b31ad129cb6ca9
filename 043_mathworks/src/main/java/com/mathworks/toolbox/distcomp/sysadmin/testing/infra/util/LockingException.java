package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

// intended to wrap any and all classes of exception that pop up when locks of any variety are written or removed
public class LockingException extends Exception {
    public LockingException (String message) {
        super(message);
    }

    /**
     * Keeps the wrapped exception as the cause, so its stack trace is preserved.
     */
    public LockingException (String message, Throwable cause) {
        super(message, cause);
    }
}
