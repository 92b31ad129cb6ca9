package com.mathworks.toolbox.distcomp.remote;

/**
 * Indicates an error occurred when attempting to execute a remote command
 * request.
 * 
 */
public abstract class RemoteExecutionException extends Exception {

    /**
     * Abstract, so only a concrete subclass of this checked exception can be thrown.
     */
    public RemoteExecutionException(String msg) {
        super(msg);
    }

    public RemoteExecutionException(Throwable cause) {
        super(cause);
    }

    public RemoteExecutionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
