package com.mathworks.toolbox.distcomp.util;

/**
 * Exception signalling a failure while starting the persistence directory
 * service.
 */
public class PersistenceDirServiceStarterException extends Exception {

    /**
     * PersistenceDirServiceStarterException constructor
     * @param message The message being thrown
     */
    public PersistenceDirServiceStarterException(String message) {
        super(message);
    }
    
    /**
     * PersistenceDirServiceStarterException constructor
     * @param message The message being thrown
     * @param cause The exception being wrapped up
     */
    public PersistenceDirServiceStarterException(String message, Throwable cause) {
        // Keeps the cause for getCause and for the stack trace printed with this exception.
        super(message, cause);
    }
    
    /**
     * @param cause being wrapped up by this exception.
     */
    public PersistenceDirServiceStarterException(Throwable cause) {
        // Throwable sets the message to the cause's toString(), or to null for a null cause.
        super(cause);
    }
}
