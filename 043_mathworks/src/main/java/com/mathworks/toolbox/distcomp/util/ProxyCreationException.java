package com.mathworks.toolbox.distcomp.util;

/**
 * ProxyCreationException is an exception thrown when creation of the proxy
 * object for this service fails.
 */
public class ProxyCreationException extends ServiceStarterException {

    /**
     * Constructor
     * 
     * @param message
     */
    public ProxyCreationException(String message) {
        // All constructors delegate to ServiceStarterException, so handlers for that type also
        // catch this one.
        super(message);
    }
    
    /**
     * Constructor
     * 
     * @param cause
     */
    public ProxyCreationException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructor
     * 
     * @param message
     * @param cause
     */
    public ProxyCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
