package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

/**
 * The last reply for a command that failed: a dispatch exception when it could not start, a
 * fulfillment or stream exception when it failed while running.
 */
public final class ExceptionReturnMessage extends RemoteExecutionFinalReturnMessage {

    private final RemoteExecutionException fException;

    public ExceptionReturnMessage(final long originalSequenceNumber,
                                  final RemoteExecutionException exception) {
        super(originalSequenceNumber);
        fException = exception;
    }

    public RemoteExecutionException getException() {
        return fException;
    }

    @Override
    public String toString() {
        return "ExceptionReturnMessage{fOriginalSequenceNumber=" + fOriginalSequenceNumber
               + " fException=" + fException + '}';
    }
}
