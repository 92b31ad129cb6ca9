/*
 * Builds a broadcast task for an FEVAL evaluation. The factory wraps a new task in a
 * DisposableObjectWrapper. The task owns an FevalEvaluationRequest made from the same ID and data,
 * and passes a DefaultBroadcastRemoteFuture to the superclass. Disposing frees the request and
 * then the result held for each worker, so the task owns both the request and the results.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents a FEVAL broadcast task.
 * <p>
 * Incoming parameters modified: None
 * Return values modified: None
 * Class fields modified: None
 */
public final class FevalBroadcastTask extends AbstractBroadcastTask {

    private final FevalEvaluationRequest fEvaluationRequest;
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);

    /**
     * Factory method.
     */
    public static DisposableObjectWrapper<FevalBroadcastTask> build(final long aID,
                                                                    final Object aData) {
        return new DisposableObjectWrapper<FevalBroadcastTask>(new FevalBroadcastTask(aID,
                                                                                      aData));
    }

    private FevalBroadcastTask(final long aID, final Object aData) {
        super(aID, new DefaultBroadcastRemoteFuture());
        fEvaluationRequest = new FevalEvaluationRequest(aID, aData);
    }

    /**
     * Returns the same request object on every call; nothing here throws the declared
     * CancellationException.
     */
    public EvaluationRequest getEvaluationRequest() throws CancellationException {
        return fEvaluationRequest;
    }

    public void dispose() {
        final boolean firstDispose = fIsDisposed.compareAndSet(false, true);
        assert firstDispose;
        if (firstDispose) {
            fEvaluationRequest.dispose();
            final Collection<Instance> workers = getWorkers();
            // With no worker set there are no results to free, so disposal ends after the request.
            if (workers == null) {
                return;
            }
            for (final Instance worker : workers) {
                final EvaluationResult result = getResult(worker);
                // A worker with no stored result is skipped.
                if (result != null) {
                    result.dispose();
                }
            }
        }
    }
    
}
