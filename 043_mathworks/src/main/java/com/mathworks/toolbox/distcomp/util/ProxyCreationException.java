package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;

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
    public ProxyCreationException(BaseMsgID message) {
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
    public ProxyCreationException(BaseMsgID message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCreationException(String message, Throwable cause) {
        super(new Exception(message, cause));
    }
}
