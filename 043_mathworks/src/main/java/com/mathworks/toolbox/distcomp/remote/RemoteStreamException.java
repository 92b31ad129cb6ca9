package com.mathworks.toolbox.distcomp.remote;

/**
 * Indicates that an error occurred when streaming data to or from a remote
 * executing command.
 * 
 */
public class RemoteStreamException extends FulfillmentException {

    /**
     * A FulfillmentException, so handlers for that type also receive stream failures.
     */
    public RemoteStreamException(String message) {
        super(message);
    }

    public RemoteStreamException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemoteStreamException(Throwable cause) {
        super(cause);
    }
}
