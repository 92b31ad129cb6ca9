/*
 * Signals a failed activation call and passes a message, a cause, or both on to the
 * ServiceStarterException constructors.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * Used exception is an activation call fails
 *
 */
public class ActivationServiceStarterException extends ServiceStarterException {
    
    public ActivationServiceStarterException(String msg) {
        super(msg);
    }
    
    public ActivationServiceStarterException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
    public ActivationServiceStarterException(Throwable cause) {
        super(cause);
    }
}
