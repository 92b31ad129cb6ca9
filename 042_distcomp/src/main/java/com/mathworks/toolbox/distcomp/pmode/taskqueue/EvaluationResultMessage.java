package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * The result of evaluating a task.
 */
abstract class EvaluationResultMessage extends AbstractTaskQueueFinalReturnMessage
                                       implements EvaluationResult {
    
    /** Non-null <I>iff</I> the evaluation ended with an error. */
    private final Throwable fException;

    EvaluationResultMessage(final long originalSequence,
                            final long id,
                            final Object result,
                            final Throwable e) {
        super(originalSequence, id, result);
        fException = e;
    }

    
    /**
     * This is true exactly when a Throwable was given at construction, whatever the result holds.
     */
    public boolean hasError() {
        return fException != null;
    }
    
    public Throwable getError() {
        return fException;
    }
    
    /**
     * Get the payload that was sent as the result for this task.
     * @return The payload.
     */
    public Object getResult() {
        // This returns the Object[] from getAllData() rather than the original result object.
        return getAllData();
    }
}
