package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

/**
 * A Future completed from outside through set, setException or done. get blocks until it is done
 * or cancelled.
 */
public abstract class EasyFuture<V> implements Future<V> {

    private final SignalingAtomicBoolean fIsDoneOrCancelled = new SignalingAtomicBoolean(false);
    private final AtomicBoolean fIsDone = new AtomicBoolean(false);
    private final AtomicBoolean fIsCancelled = new AtomicBoolean(false);
    private final AtomicReference<V> fResult = new AtomicReference<V>();
    private final AtomicReference<Throwable> fThrowable = new AtomicReference<Throwable>();

    /**
     * Returns true only if the task was not done when checked at return. A non-null result from
     * performCancellation is rethrown by get, wrapped in ExecutionException.
     */
    public boolean cancel(final boolean mayInterruptIfRunning) {
        fIsCancelled.set(true);
        // Marked after cancelling so blocked get calls wake even though no result will arrive,
        // and see any cancellation exception.
        // After a clean cancellation get returns the stored result, which is null unless set was
        // called.
        try {
            if (!fIsDone.get()) {
                fThrowable.set(performCancellation(mayInterruptIfRunning));
            }
        } finally {
            fIsDoneOrCancelled.set(true);
        }

        return !fIsDone.get();
    }

    /**
     * Attempt to perform the cancellation operation.
     *
     * @param mayInterruptIfRunning See {@link Future#cancel(boolean)}
     * @return <code>null</code> if task was cancelled clean;
     *         otherwise an exception, which will be passed to the
     *         {@link ExecutionException} delivered by a call to {@link EasyFuture#get()}.
     */
    protected abstract Exception performCancellation(final boolean mayInterruptIfRunning);

    public boolean isCancelled() {
        return fIsCancelled.get();
    }

    public boolean isDone() {
        return fIsDone.get();
    }

    private V throwOrGet() throws ExecutionException {
        final Throwable t = fThrowable.get();
        if (t != null) {
            throw new ExecutionException(t);
        }
        return fResult.get();
    }

    public V get() throws InterruptedException, ExecutionException {
        // Also wakes on cancellation, so the result may never have been set.
        fIsDoneOrCancelled.awaitTrue();
        return throwOrGet();
    }

    public V get(final long timeout, @NotNull final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!fIsDoneOrCancelled.awaitTrue(timeout, unit)) {
            throw new TimeoutException("Timed out after " + timeout + ' ' + unit);
        }
        return throwOrGet();
    }

    public void done() {
        fIsDone.set(true);
        fIsDoneOrCancelled.set(true);
    }

    public void set(final V result) {
        // The result is stored before done() so a get woken by done() always sees it.
        fResult.set(result);
        done();
    }

    public void setException(final Throwable t) {
        // get rethrows the throwable wrapped in ExecutionException, whatever result was stored.
        fThrowable.set(t);
        done();
    }
}
