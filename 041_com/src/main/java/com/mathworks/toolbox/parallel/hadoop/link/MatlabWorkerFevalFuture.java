package com.mathworks.toolbox.parallel.hadoop.link;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A tiny wrapper around a MATLAB Mvm's Future.
 * Execution failures are rethrown as MatlabFailureException.
 */
public final class MatlabWorkerFevalFuture
    implements Future<Object>
{
    /**
     * The Future that this MatlabWorkerFevalFuture wraps.
     */
    private final Future<Object> fMvmFuture;

    /**
     * Creates a new MatlabWorkerFevalFuture.
     * @param aMvmFuture the Future to be wrapped
     */
    public MatlabWorkerFevalFuture(final Future<Object> aMvmFuture) {
        fMvmFuture = aMvmFuture;
    }

    /** {@inheritDoc} */
    @Override
    public boolean cancel(final boolean aMayInterruptIfRunning) {
        // Delegates cancellation; whether the MATLAB evaluation stops depends on the wrapped
        // Future.
        return fMvmFuture.cancel(aMayInterruptIfRunning);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCancelled() {
        return fMvmFuture.isCancelled();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDone() {
        return fMvmFuture.isDone();
    }

    /** {@inheritDoc} */
    @Override
    public Object get() throws InterruptedException, MatlabFailureException {
        try {
            // Blocks until the MATLAB evaluation completes.
            return fMvmFuture.get();
        } catch (ExecutionException ex) {
            // An override may narrow the throws clause, so callers see the unchecked
            // MatlabFailureException, which carries only a message.
            throw MatlabFailureException.wrapException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object get(final long aTimeout, final TimeUnit aUnit) throws InterruptedException, MatlabFailureException, TimeoutException {
        try {
            // TimeoutException passes through unwrapped. Only execution failures are converted.
            return fMvmFuture.get(aTimeout, aUnit);
        } catch (ExecutionException ex) {
            throw MatlabFailureException.wrapException(ex);
        }
    }
}
