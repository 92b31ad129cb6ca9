package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for waiting for a task completion that is one of a set.
 */
public class TaskCompletionWaiter implements TaskCompletionListener, Disposable {
    private final TaskQueue fTaskQueue;
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);
    private final Object fSync = new Object();
    /**
     * Guarded by fSync. -1 means no completion has been seen since the last reset.
     */
    private long fCompletedID = -1;

    /**
     * Factory method.
     * 
     * @param aTaskQueue the TaskQueue whose tasks will be watched
     * 
     * @return a new TaskCompletionWaiter
     */
    public static TaskCompletionWaiter build(final TaskQueue aTaskQueue) {
        // Registered before being returned, so from here on it hears completions of any task on
        // the queue.
        final TaskCompletionWaiter waitForOneHelper = new TaskCompletionWaiter(aTaskQueue);
        aTaskQueue.addTaskCompletionListener(waitForOneHelper);
        return waitForOneHelper;
    }

    private TaskCompletionWaiter(TaskQueue aTaskQueue) {
        fTaskQueue = aTaskQueue;
    }

    public void completed(Task aTask) {
        synchronized (fSync) {
            fCompletedID = aTask.getID();
            fSync.notifyAll();
        }
    }

    /**
     * Wait until one of a set of tasks has completed. <p>
     * Use {@link java.lang.Thread#interrupt()} to interrupt.
     * 
     * @param aTimeout length of time to wait for one of the tasks to complete
     * @param aUnit the unit of time
     * 
     * @return the ID of a task which completed, or -1 if we timed out
     * 
     * @throws InterruptedException if the calling {@link Thread} is interrupted
     */
    public long awaitTaskCompletion(long aTimeout, TimeUnit aUnit) throws InterruptedException {
        assert !fDisposed.get() : "This WaitForOneHelper has been disposed of.";
        final long millis = aUnit.toMillis(aTimeout);
        synchronized (fSync) {
            // A completion since the last reset is reported without waiting. If several complete,
            // the last stored ID wins. A timeout that converts to 0 ms, such as 500 microseconds,
            // waits with no limit, as Object.wait(0) does.
            if (fCompletedID == -1) {
                fSync.wait(millis);
            }
            return fCompletedID;
        }
    }

    /**
     * Forgets the completions seen so far; call it before checking the tasks' states.
     */
    public void reset() {
        synchronized (fSync) {
            fCompletedID = -1;
        }
    }

    public void dispose() {
        // getAndSet ensures the listener is removed once, even if dispose is called concurrently.
        if (!fDisposed.getAndSet(true)) {
            fTaskQueue.removeTaskCompletionListener(this);
        }
    }

}
