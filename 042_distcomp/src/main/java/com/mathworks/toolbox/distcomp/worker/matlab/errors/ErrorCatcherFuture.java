package com.mathworks.toolbox.distcomp.worker.matlab.errors;

import com.mathworks.toolbox.distcomp.client.PackageInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Thin wrapper around a Future that restores the interrupt flag on an InterruptedException and
 * translates the ExecutionException that the normal Future throws back to the original exception
 * so that it can be handled by the correct layers.
 */
public class ErrorCatcherFuture implements Future<String> {

    private final Future<String> fFuture;

    public ErrorCatcherFuture(final Future<String> future) {
        fFuture = future;
    }

    public boolean cancel(final boolean mayInterruptIfRunning) {
        return fFuture.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return fFuture.isCancelled();
    }

    public boolean isDone() {
        return fFuture.isDone();
    }

    /**
     * On interrupt this returns the empty string instead of throwing. The interrupt flag is re-set
     * so the caller can detect it.
     */
    public String get() {
        String result = "";
        try {
            result = fFuture.get();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Error in MATLAB error catcher thread", e);
            // Throws the original cause instead of the ExecutionException. launderThrowable either
            // returns a RuntimeException to throw or throws itself.
            throw launderThrowable(e.getCause());
        }
        return result;
    }

    /**
     * A TimeoutException passes through unchanged. Interrupt and execution failures are handled as
     * in get().
     */
    public String get(long timeout, TimeUnit unit) throws TimeoutException {
        String result = "";
        try {
            result = fFuture.get(timeout, unit);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Error in MATLAB error catcher thread", e);
            throw launderThrowable(e.getCause());
        }
        return result;
    }

    /**
     * Launder the throwable by cleaning it out.
     * @param throwable the non-null throwable to be laundered.
     * @return a RuntimeException to be thrown
     */
    private static RuntimeException launderThrowable(final Throwable throwable) {
        // Errors are rethrown as they are. Checked exceptions are wrapped in
        // IllegalStateException. A null cause also reaches the last branch and is wrapped with a
        // null cause.
        if (throwable instanceof RuntimeException) {
            return (RuntimeException) throwable;
        } else if (throwable instanceof Error) {
            throw (Error) throwable;
        } else {
            throw new IllegalStateException("Unexpected exception thrown in MATLAB error checker thread", throwable);
        }
    }
}
