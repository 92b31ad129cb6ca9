package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;

/**
 * Exception signalling a failure while starting the persistence directory
 * service.
 */
public class PersistenceDirServiceStarterException extends ServiceStarterException {

    /**
     * PersistenceDirServiceStarterException constructor
     * @param message The message being thrown
     */
    public PersistenceDirServiceStarterException(BaseMsgID message) {
        super(message);
    }
    
    /**
     * PersistenceDirServiceStarterException constructor
     * @param message The message being thrown
     * @param cause The exception being wrapped up
     */
    public PersistenceDirServiceStarterException(BaseMsgID message, Throwable cause) {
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

    public PersistenceDirServiceStarterException(String message, Throwable cause) {
        super(new Exception(message, cause));
    }
}
