package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * Superclass for task requests that are evaluated asynchronously.
 */
abstract class DefaultTaskQueueRequest extends AbstractTaskQueueMessage
                                       implements AsynchronousEvaluationRequest {

    /**
     * The ID identifies the task this request is for.
     */
    DefaultTaskQueueRequest(final long jobID, final Object data) {
        // The jobID becomes the task ID reported by getTaskID(), and data becomes the buffered
        // payload.
        super(jobID, data);
    }
    
}
