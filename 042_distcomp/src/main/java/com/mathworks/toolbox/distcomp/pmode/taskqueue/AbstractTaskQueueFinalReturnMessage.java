package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * Superclass for those messages the worker sends back to the client that represent the
 * final result of a task.
 */
abstract class AbstractTaskQueueFinalReturnMessage extends AbstractTaskQueueReturnMessage
                                                   implements TaskQueueFinalReturnMessage {
    
    /**
     * The result becomes the buffered payload, and the original sequence number ties this final
     * reply to the request it answers.
     */
    AbstractTaskQueueFinalReturnMessage(final long originalSequenceNumber,
                                        final long id,
                                        final Object result) {
        super(originalSequenceNumber, id, result);
    }
    
}
