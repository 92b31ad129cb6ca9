package com.mathworks.toolbox.distcomp.remote;

/**
 * Indicates that streaming to or from a remote executing command was interrupted.
 * 
 */
public final class RemoteStreamInterruptedException extends RemoteStreamException {
    
    /**
     * Also a RemoteStreamException, so stream error handlers receive interruptions unless they
     * catch this first.
     */
    public RemoteStreamInterruptedException(String message) {
        super(message);
    }

    public RemoteStreamInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemoteStreamInterruptedException(Throwable cause) {
        super(cause);
    }
}
