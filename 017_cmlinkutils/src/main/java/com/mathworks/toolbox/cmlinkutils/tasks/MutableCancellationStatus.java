/*
 * Resettable cancellation flag: cancel sets it, reset clears it and isCancelled reads it.
 */
package com.mathworks.toolbox.cmlinkutils.tasks;

public class MutableCancellationStatus implements CancellationStatus, TerminationClient
{
    /**
     * Volatile, so a cancel from one thread is seen by pollers on other threads.
     */
    private volatile boolean fIsCancelled;

    public MutableCancellationStatus()
    {
        reset();
    }
    @Override
    public void cancel()
    {
        fIsCancelled = true;
    }

    @Override
    public void reset()
    {
        fIsCancelled = false;
    }

    @Override
    public boolean isCancelled()
    {
        return fIsCancelled;
    }
}
