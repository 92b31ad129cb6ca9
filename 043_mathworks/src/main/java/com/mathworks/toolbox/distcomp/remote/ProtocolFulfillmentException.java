package com.mathworks.toolbox.distcomp.remote;

/**
 * Problem with the protocol of a well formed command causes it to fail.
 * For example an inability to connect to a remote host.
 */
public class ProtocolFulfillmentException extends FulfillmentException {
    
    /**
     * Not final, unlike ProtocolDispatchException, so protocol-specific failures can subclass it.
     */
    public ProtocolFulfillmentException(final String message) {
        super(message);
    }
    
    public ProtocolFulfillmentException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public ProtocolFulfillmentException(final Throwable cause) {
        super(cause);
    }
}
