/*
 * Merges tasks that arrive while one is still pending into a single task through the combiner, and
 * hands work to the executor with at most one worker queued or running. One slot holds the next
 * task, and the running flag lets only one worker exist. Each worker clears the flag and re-checks
 * the slot when it ends, so tasks that arrive during a run are picked up afterwards.
 */
package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class CoalescingExecutor<T extends Runnable> {
    private final Executor fExecutor;
    private final Combiner<T> fCombiner;
    private final AtomicReference<T> fNextTask = new AtomicReference<T>(null);
    private final AtomicBoolean fRunning = new AtomicBoolean(false);

    public interface Combiner<T> {
        T combine(T existing, T incoming);
    }

    public CoalescingExecutor(final Executor executor, final Combiner<T> combiner) {
        fExecutor = executor;
        fCombiner = combiner;
    }

    public synchronized void execute(final T task) {
        final T currentTask = fNextTask.get();
        if (currentTask != null) {
            final T newTask = fCombiner.combine(currentTask, task);
            if (!fNextTask.compareAndSet(currentTask, newTask)) {
                // An (inferior) task got executed meanwhile - put the new one into place
                fNextTask.set(task);
            }
        }
        else {
            fNextTask.set(task);
        }
        submitWorker();
    }

    private void submitWorker() {
        // The compare-and-set lets only one caller submit a worker. For example, execute(A) and
        // then execute(B) before the worker starts gives a single run of combine(A, B).
        if (fNextTask.get() != null && fRunning.compareAndSet(false, true)) {
            fExecutor.execute(new Runnable() {
                public void run() {
                    final T task = fNextTask.getAndSet(null);
                    try {
                        if (task != null) {
                            task.run();
                        }
                    }
                    finally {
                        fRunning.set(false);
                        submitWorker();
                    }
                }
            });
        }
    }

}
