/*
 * Stand-in for the host comparison tool's task that runs once however often it is called
 * (com.mathworks.comparisons.merge.OnceRunnable).
 */
package com.mathworks.comparisons.merge;

import java.util.concurrent.atomic.AtomicBoolean;

public class OnceRunnable implements Runnable {
    private final Runnable fTask;
    private final AtomicBoolean fRun = new AtomicBoolean();

    public OnceRunnable(Runnable task) {
        fTask = task;
    }

    @Override
    public void run() {
        if (fRun.compareAndSet(false, true)) {
            fTask.run();
        }
    }
}
