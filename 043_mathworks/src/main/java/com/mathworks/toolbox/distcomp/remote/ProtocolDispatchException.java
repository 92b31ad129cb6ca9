package com.mathworks.toolbox.distcomp.remote;

/**
 * A problem with protocol prevents proper execution of the command.
 */
public final class ProtocolDispatchException extends DispatchException {
    
    /**
     * The dispatch-time counterpart of ProtocolFulfillmentException, for protocol problems before
     * the command runs.
     */
    public ProtocolDispatchException(final String message) {
        super(message);
    }
    
    public ProtocolDispatchException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public ProtocolDispatchException(final Throwable cause) {
        super(cause);
    }
}
