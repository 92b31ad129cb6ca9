package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * An {@link EvaluationResult} that wraps a simple payload as an array of objects.
 */
final class DefaultTaskEvaluationResult extends EvaluationResultMessage {

    /**
     * A null e marks success; any non-null Throwable makes hasError() true.
     */
    DefaultTaskEvaluationResult(final long originalSequence, final long id,
                                final Object result, final Throwable e) {
        super(originalSequence, id, result, e);
    }
    
}
