/*
 * Wraps another Future<String> and passes cancel, isCancelled and isDone straight through to it.
 * Both get methods return the wrapped result, or an empty string if the waiting thread is
 * interrupted. When the wrapped task fails, they log the ExecutionException and rethrow its cause
 * as an unchecked throwable. This spares callers from handling checked exceptions.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors;

import com.mathworks.toolbox.distcomp.client.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ErrorCatcherFuture implements Future<String> {
    
    private final Future<String> fFuture;

    public ErrorCatcherFuture(final Future<String> future) {
        fFuture = future;
    }
    
    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        return fFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return fFuture.isCancelled();
    }

    @Override
    public boolean isDone() {
        return fFuture.isDone();
    }

    @Override
    public String get() {
        // Stays empty when the wait is interrupted, so an interrupted caller gets "" instead of an
        // exception, with the thread's interrupt flag set again.
        String output = "";
        try {
            output = fFuture.get();
        } catch (InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            final String message = "Error in MATLAB error catcher thread";
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, message, e);
            // launderThrowable either returns a RuntimeException to throw here or throws itself,
            // so this get never lets a checked exception escape.
            throw launderThrowable(e.getCause());
        }
        return output;
    }

    @Override
    public String get(long timeout, TimeUnit unit) throws TimeoutException {
        // Same handling as the untimed get; only TimeoutException from the wrapped future passes
        // through unchanged.
        String output = "";
        
        try {
            output = fFuture.get(timeout, unit);
        } catch (InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            final String message =  "Error in MATLAB error catcher thread";
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, message, e);
            throw launderThrowable(e.getCause());
        }
        return output;
    }
    
    /**
     * If the Throwable is an Error, throw it; if it is a RuntimeException,
     * return it, otherwise throw an IllegalStateException wrapping it. 
     */
    private static RuntimeException launderThrowable(final Throwable toLaunder) {
        // RuntimeException is tested before Error; any other Throwable, including a null cause,
        // falls through to the IllegalStateException branch.
        if (toLaunder instanceof RuntimeException) {
            return (RuntimeException) toLaunder;
        } else if (toLaunder instanceof Error) {
            throw (Error) toLaunder;
        } else {
            throw new IllegalStateException("Unexpected exception thrown in MATLAB error checker thread", toLaunder);
        }
    }
}
