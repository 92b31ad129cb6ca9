package com.mathworks.mlwebservices;

/**
 * Work against a web service that runs on a pooled thread and that its starter may cancel; the
 * work checks isCancelled() before it publishes its result.
 */
public abstract class WSSwingWorker implements Runnable {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
