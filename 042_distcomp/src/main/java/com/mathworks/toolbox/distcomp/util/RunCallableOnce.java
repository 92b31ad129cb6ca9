package com.mathworks.toolbox.distcomp.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the wrapped task the first time {@link #run()} is called, from whichever thread gets there
 * first; every later call returns at once. The type parameter names what the callers associate
 * with the task.
 */
public final class RunCallableOnce<T> implements Runnable {

    private final Runnable fTask;

    private final AtomicBoolean fHasRun = new AtomicBoolean(false);

    public RunCallableOnce(final Runnable task) {
        fTask = task;
    }

    @Override
    public void run() {
        if (fHasRun.compareAndSet(false, true)) {
            fTask.run();
        }
    }
}
