package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future that completes when a FinalReturnMessage is observed.
 */
public final class ObservableMessageFuture<V extends FinalReturnMessage> implements Future<V>, MessageObserver {

    private final CountDownLatch fCountDownLatch;

    private final Class<V> fFinalReturnMessageClass;

    /**
     * Written before the latch is counted down, which makes it visible to threads returning from
     * await().
     */
    private V fFinalReturnMessage;

    private ExecutionException fExecutionException;

    public ObservableMessageFuture(final Class<V> finalReturnMessageClass) {
        fCountDownLatch = new CountDownLatch(1);
        fFinalReturnMessageClass = finalReturnMessageClass;
        fFinalReturnMessage = null;
        fExecutionException = null;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // This Future does not support cancel currently.
        throw new UnsupportedOperationException();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        fCountDownLatch.await();
        return getFinalReturnMessage();
    }

    @Override
    public V get(final long timeout,
                 final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // A final reply that has not come within the timeout ends the wait with a TimeoutException.
        if (!fCountDownLatch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return getFinalReturnMessage();
    }

    private V getFinalReturnMessage() throws ExecutionException {
        if (fExecutionException != null) {
            throw fExecutionException;
        }
        return fFinalReturnMessage;
    }

    @Override
    public boolean isCancelled() {
        // We don't support cancel today.
        return false;
    }

    @Override
    public boolean isDone() {
        return (fCountDownLatch.getCount() == 0L);
    }

    @Override
    public synchronized void completed(final ReturnMessage returnMessage, final Instance source) {
        // Non-final return messages are ignored and leave the future pending. A later final
        // message is ignored once the future is done, and the latch stays at zero.
        if (returnMessage instanceof FinalReturnMessage && fCountDownLatch.getCount() != 0L) {
            // The message is checked at runtime against fFinalReturnMessageClass;
            // a mismatch is reported to callers of get() as an ExecutionException.
            try {
                fFinalReturnMessage = fFinalReturnMessageClass.cast(returnMessage);
            } catch (ClassCastException e) {
                fExecutionException = new ExecutionException(e);
            }

            fCountDownLatch.countDown();
        }

    }


    @Override
    public void expectReturnsFrom(final long sequenceNumber, final List<Instance> destinations) {
        // The future waits for one final reply, from whichever destination sends it.
    }

    @Override
    public synchronized void aborted(final long sequenceNumber, final Instance source) {
        // The destination went away before it replied: get() reports that as an ExecutionException.
        if (fCountDownLatch.getCount() != 0L) {
            fExecutionException = new ExecutionException(
                new IOException("Lost the connection to " + source + " before it replied to message " + sequenceNumber));
            fCountDownLatch.countDown();
        }
    }
}
