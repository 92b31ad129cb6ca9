package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

/**
 * A message requesting that a special command execution be cancelled.
 */
final public class RemoteExecutionCancelMessage implements RemoteExecutionMessage {
    /**
     * The sequence number of the execution to cancel, fixed when the message is created.
     */
    private final long fSequenceNumber;
    
    public RemoteExecutionCancelMessage(final long sequenceNumber) {
        fSequenceNumber = sequenceNumber;
    }
    
    public long getSequenceNumber() {
        return fSequenceNumber;
    }
}
