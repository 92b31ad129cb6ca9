package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents a FEVAL plain task.
 * 
 * <p>
 * Incoming parameters modified: None <p>
 * Return values modified: None <p>
 * Class fields modified: None
 */
public final class FevalPlainTask extends AbstractPlainTask {
    
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);
    private final FevalEvaluationRequest fEvaluationRequest;
    
    /**
     * Factory method.
     * 
     * @param aID the ID
     * @param aData the actual evaluation data
     * 
     * @return a wrapped FevalPlainTask. Remember to dispose!
     */
    public static DisposableObjectWrapper<FevalPlainTask> build(final long aID,
                                                                final Object aData) {
        return new DisposableObjectWrapper<FevalPlainTask>(new FevalPlainTask(aID,
                                                                              aData));
    }
    
    private FevalPlainTask(final long aID,
                           final Object aData) {
        super(aID, (new DefaultPlainRemoteFuture()));
        // The request carries the task's own ID.
        fEvaluationRequest = new FevalEvaluationRequest(aID, aData);
    }

    public EvaluationRequest getEvaluationRequest() throws CancellationException {
        return fEvaluationRequest;
    }

    /**
     * Frees the request and, if present, the result, on the first call only. A repeated call fails
     * the assertion when assertions are enabled and otherwise does nothing.
     */
    public void dispose() {
        final boolean firstDispose = fIsDisposed.compareAndSet(false, true);
        assert firstDispose;
        if (firstDispose) {
            fEvaluationRequest.dispose();
            final EvaluationResult result = getResult();
            if (result != null) {
                result.dispose();
            }
        }
    }

}
