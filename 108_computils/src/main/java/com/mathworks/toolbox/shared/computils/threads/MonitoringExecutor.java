package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Forwards tasks to the given executor service for processing, and keeps track of
 * the pending ones. A stop job can be supplied; it first stops accepting new tasks,
 * waits until all currently submitted tasks have completed and then runs the job.
 */
public class MonitoringExecutor implements Executor {
    private final ExecutorService fExecutor;
    private final Collection<Future<?>> fTaskList = new CopyOnWriteList<Future<?>>();
    private final AtomicBoolean fStopped = new AtomicBoolean(false);
    private final ReadWriteLock fLock = new ReentrantReadWriteLock();

    public MonitoringExecutor(ExecutorService executorService) {
        fExecutor = executorService;
    }

    private void stop() {
        if (fStopped.getAndSet(true)) {
            return; // already stopped previously
        }
        // The write lock waits for any execute call in progress, so no future is added while the
        // list is drained.
        fLock.writeLock().lock();
        try {
            for (Future<?> task : fTaskList) {
                drain(task);
            }
        }
        finally {
            fLock.writeLock().unlock();
        }
    }

    private static void drain(Future<?> future) {
        try {
            future.get();
        }
        catch (InterruptedException | ExecutionException e) {
            // Failures of the task are ignored here
        }
    }

    public void execute(Runnable runnable) {
        if (fStopped.get()) {
            // Tasks after stop are dropped silently, without an exception.
            return; // Ignore tasks requested after we're stopped
        }
        fLock.readLock().lock();
        try {
            final Future<?> task = fExecutor.submit(runnable);
            fTaskList.add(task);
            // Cleanup is a second task on the same executor. It holds one of its threads until the
            // task finishes.
            fExecutor.submit(new Runnable() { // Make sure the future is removed from the task list once it is done
                public void run() {
                    drain(task);
                    fTaskList.remove(task);
                }
            });
        }
        finally {
            fLock.readLock().unlock();
        }
    }

    public Future<?> addStopJob(final Runnable stopJob) {
        return fExecutor.submit(new Runnable() {
            public void run() {
                // The returned future completes only after every tracked task and then the stop
                // job have run.
                stop();
                stopJob.run();
            }
        });
    }
}
