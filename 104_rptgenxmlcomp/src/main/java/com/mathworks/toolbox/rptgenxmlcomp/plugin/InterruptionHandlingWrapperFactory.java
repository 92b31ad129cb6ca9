/*
 * Wraps tasks so that interruption caused by shutting down the given executor is swallowed instead
 * of propagated. Each wrapper re-sets the current thread's interrupt flag, then rethrows unless
 * the executor is shut down; the Runnable form looks for an InterruptedException as the cause of
 * an IllegalStateException, while the Callable form catches InterruptedException directly.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.toolbox.shared.computils.threads.ExecutionWrapperFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.Validate;

public class InterruptionHandlingWrapperFactory implements ExecutionWrapperFactory {
    private final ExecutorService fExecutorService;
    
    public InterruptionHandlingWrapperFactory(ExecutorService executorService) {
        Validate.notNull(executorService);
        fExecutorService = executorService;
    }
    
    public Runnable wrap(final Runnable runnable, Thread executionThread) {
        return new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (IllegalStateException ise) {
                    Thread.currentThread().interrupt();
                    // Swallowed only when both hold: the executor is shut down and the cause is an
                    // InterruptedException; any other IllegalStateException escapes.
                    if (!fExecutorService.isShutdown() || !isInterruptedException(ise.getCause())) {
                        throw ise;
                    }
                }
            }
        };
    }
    
    public <T> Callable<T> wrap(final Callable<T> callable, Thread executionThread) {
        return new Callable<T>() {
            public T call() throws Exception {
                // If an interruption is swallowed, this initial null is what the callable returns.
                T result = null;
                try {
                    result = callable.call();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    if (!fExecutorService.isShutdown()) {
                        throw ie;
                    }
                }
                return result;
            }
        };
    }
    
    private static boolean isInterruptedException(Throwable throwable) {
        return throwable instanceof InterruptedException;
    }
}
