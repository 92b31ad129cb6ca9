package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that runs a {@link CancellableTask} through the future the task makes, so that
 * cancelling the submitted task also undoes its work.
 */
public class CancellingExecutor extends ThreadPoolExecutor {

    public CancellingExecutor(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
                              final TimeUnit unit, final BlockingQueue<Runnable> workQueue,
                              final ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
        if (callable instanceof CancellableTask) {
            return ((CancellableTask<T>) callable).newTask();
        }
        return super.newTaskFor(callable);
    }
}
