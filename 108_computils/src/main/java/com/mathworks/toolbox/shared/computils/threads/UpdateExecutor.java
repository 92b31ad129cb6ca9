package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An executor implementation which forwards Runnables received by
 * {@link #execute(Runnable)} to another Executor, while ensuring that only one task
 * is enqueued at any one time. Receiving a new task while a task is pending on the
 * underlying executor will result in the new task replacing any existing pending task.
 * Useful when you have an update to forward on to another thread and you only want
 * the processing thread to pick up the latest.
 * <p/>
 * This executor wrapper does NOT provide ordering guarantees, or even guarantee that
 * an enqueued task will ever run (if multiple tasks are received before one can start).
 * @see CoalescingExecutor
 */
public class UpdateExecutor implements Executor {
    private final Executor fExecutor;
    private final AtomicReference<Runnable> fNextTask = new AtomicReference<Runnable>();

    public UpdateExecutor(final Executor executor) {
        fExecutor = executor;
    }

    public void execute(final Runnable task) {
        // Only a call that finds no pending task submits a worker. Later calls just replace the
        // pending task.
        if (fNextTask.getAndSet(task) == null) {
            submitWorker();
        }
    }

    private void submitWorker() {
        fExecutor.execute(new Runnable() {
            public void run() {
                // This uses get, not getAndSet. The slot stays non-null while the task runs, so
                // execute starts no second worker.
                final Runnable task = fNextTask.get();
                try {
                    task.run();
                }
                finally {
                    // If a newer task replaced this one during the run, a worker is submitted for
                    // it. Otherwise the slot is cleared.
                    if (!fNextTask.compareAndSet(task, null)) {
                        submitWorker();
                    }
                }
            }
        });
    }

}
