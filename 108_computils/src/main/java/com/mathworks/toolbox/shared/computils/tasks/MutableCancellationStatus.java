package com.mathworks.toolbox.shared.computils.tasks;

/**
 * A mutable cancellation status.
 */
public class MutableCancellationStatus implements CancellationStatus, TerminationClient {

    /**
     * The cancellation status of the task being monitored.
     */
    private volatile boolean fIsCancelled;

    public MutableCancellationStatus() {
        // A new status always starts as not cancelled.
        reset();
    }

    @Override
    public void cancel() {
        // volatile makes a cancel from one thread visible to another thread polling isCancelled.
        fIsCancelled = true;
    }

    @Override
    public void reset() {
        fIsCancelled = false;
    }

    @Override
    public boolean isCancelled() {
        return fIsCancelled;
    }
}
