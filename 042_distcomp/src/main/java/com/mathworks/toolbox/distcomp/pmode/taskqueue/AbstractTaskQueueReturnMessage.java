package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * Superclass for those messages the worker sends back to the client.
 */
abstract class AbstractTaskQueueReturnMessage extends AbstractTaskQueueMessage
                                              implements TaskQueueReturnMessage {
    
    /** Sequence number of the message this return message was sent in response to. */
    private final long fOriginalSequence;
    
    /**
     * The original sequence number lets the receiver match this reply to the message it answers.
     * The id names the task, and the payload is buffered.
     */
    AbstractTaskQueueReturnMessage(final long originalSequenceNumber,
                                   final long id,
                                   final Object payload) {
        super(id, payload);
        fOriginalSequence = originalSequenceNumber;
    }
    
    public long getOriginalSequenceNumber() {
        return fOriginalSequence;
    }
    
}
