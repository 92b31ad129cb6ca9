/*
 * Provides a plain task that evaluates through a FevalEvaluationRequest. build() wraps the task in
 * a DisposableObjectWrapper, and dispose() releases both the request and any result.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FevalPlainTask extends AbstractPlainTask {

    private final AtomicBoolean fIsDisposed;
    private final FevalEvaluationRequest fEvaluationRequest;

    public static DisposableObjectWrapper<FevalPlainTask> build(final long taskID, Object evaluationData, 
            final int maxResults) {
        // The maxResults value reaches only the DefaultPlainRemoteFuture built in the constructor.
        return new DisposableObjectWrapper<>(new FevalPlainTask(taskID, evaluationData, maxResults));
    }

    private FevalPlainTask(final long taskID, Object evaluationData,
            final int maxResults) {
        super(taskID, new DefaultPlainRemoteFuture(maxResults));
        fIsDisposed = new AtomicBoolean(false);
        fEvaluationRequest = new FevalEvaluationRequest(taskID, evaluationData);
    }

    @Override
    public EvaluationRequest getEvaluationRequest() throws CancellationException {
        return fEvaluationRequest;
    }

    /**
     * Disposes the evaluation request and any result of this task; only the
     * first call has an effect.
     */
    @Override
    public void dispose() {
        // compareAndSet lets exactly one caller, even across threads, pass the flip; with
        // assertions enabled, a repeat call fails the assert.
        final boolean flip = fIsDisposed.compareAndSet(false, true);
        assert(flip);
        if (flip) {
            fEvaluationRequest.dispose();
            final EvaluationResult result = getResult();
            if (result != null) {
                result.dispose();
            }
        }
    }
}
