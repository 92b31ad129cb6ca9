/*
 * Defines the remote-side view of a task: its state, its timing, cancellation with a cause, cancel
 * callbacks, and waiting.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.TimeUnit;

public interface RemoteTaskFuture {
    /**
     * The remote future shares Task's marker for a time that has not been set.
     */
    public static final long INVALID_TIME = Task.INVALID_TIME;
    
    public Task.State getState();
    public long getStartTime();
    public long getFinishTime();
    public boolean isCancelled();

    public boolean cancel(final boolean interrupt, Exception cancellationProblem);
    public void setQueued();

    public void addCancelTask(final Runnable task);

    public boolean await(long timeout, TimeUnit timeUnit) throws InterruptedException;
    public void await() throws InterruptedException;
}
