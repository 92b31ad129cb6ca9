/*
 * Exposes an ExecutorService that hands each task to a delegate service after passing it through
 * the current ExecutionWrapperFactory, along with the thread that submitted it. The factory can be
 * swapped at any time with set. Each task keeps the wrapping chosen when it was submitted, and
 * tasks pass through unchanged while no factory is set. Shutdown and termination calls go straight
 * to the delegate, and the bulk invoke methods are not supported.
 */
package com.mathworks.toolbox.shared.computils.threads;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class WrappingExecutorService implements ExecutorService {
    private final ExecutorService fExecutorService;
    /**
     * Held in an AtomicReference so that a factory set on one thread is seen by submitting
     * threads; null means no wrapping.
     */
    private final AtomicReference<ExecutionWrapperFactory> fExecutionWrapperFactory = new AtomicReference<ExecutionWrapperFactory>();

    public WrappingExecutorService(final String executorName) {
        // Backs the service with a cached pool whose daemon threads are named from executorName,
        // such as "Loader: 1". Threads are created on demand and reused when idle.
        this(Executors.newCachedThreadPool(new CountingThreadFactory(executorName)));
    }

    public WrappingExecutorService(final ExecutorService executorService) {
        fExecutorService = executorService;
    }

    public void set(final ExecutionWrapperFactory executionWrapperFactory) {
        fExecutionWrapperFactory.set(executionWrapperFactory);
    }

    public void execute(final Runnable runnable) {
        fExecutorService.execute(new WrappedRunnable(runnable));
    }

    public <T> Future<T> submit(final Callable<T> callable) {
        return fExecutorService.submit(new WrappedCallable<T>(callable));
    }

    public <T> Future<T> submit(final Runnable runnable, final T result) {
        // The returned future yields result once the wrapped runnable finishes normally.
        return fExecutorService.submit(new WrappedRunnable(runnable), result);
    }

    public Future<?> submit(final Runnable runnable) {
        return fExecutorService.submit(new WrappedRunnable(runnable));
    }

    private class WrappedRunnable implements Runnable {
        private final Runnable fDelegateRunnable;

        WrappedRunnable(final Runnable runnable) {
            // Read in the constructor, which runs on the submitting thread, so the factory
            // receives the submitter rather than the pool thread that later calls run.
            final ExecutionWrapperFactory executionWrapperFactory = fExecutionWrapperFactory.get();
            if (executionWrapperFactory == null) {
                fDelegateRunnable = runnable;
            }
            else {
                fDelegateRunnable = executionWrapperFactory.wrap(runnable, Thread.currentThread());
            }
        }

        public void run() {
            fDelegateRunnable.run();
        }
    }

    private class WrappedCallable<T> implements Callable<T> {
        private final Callable<T> fDelegateCallable;

        WrappedCallable(final Callable<T> callable) {
            final ExecutionWrapperFactory executionWrapperFactory = fExecutionWrapperFactory.get();
            if (executionWrapperFactory == null) {
                fDelegateCallable = callable;
            }
            else {
                // Captures the submitter the same way WrappedRunnable does, so callables are
                // wrapped with it too.
                fDelegateCallable = executionWrapperFactory.wrap(callable, Thread.currentThread());
            }
        }

        public T call() throws Exception {
            return fDelegateCallable.call();
        }
    }

    public void shutdown() {
        fExecutorService.shutdown();
    }

    public List<Runnable> shutdownNow() {
        return fExecutorService.shutdownNow();
    }

    public boolean isShutdown() {
        return fExecutorService.isShutdown();
    }

    public boolean isTerminated() {
        return fExecutorService.isTerminated();
    }

    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return fExecutorService.awaitTermination(timeout, unit);
    }

    /**
     * This and the other invokeAll and invokeAny forms always throw UnsupportedOperationException,
     * so tasks must be submitted one by one.
     */
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        throw new UnsupportedOperationException();
    }

    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new UnsupportedOperationException();
    }
}
