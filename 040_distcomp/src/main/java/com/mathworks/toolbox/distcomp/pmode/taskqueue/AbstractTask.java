package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import java.util.concurrent.TimeUnit;

/**
 * Base-class implementation for Tasks, providing useful shared functionality.
 *
 * The task should be considered the "user's reference" to a collection of
 * packets and computation that occurs in the cluster. We want to hold any
 * references that the user wants, e.g. to finished packets, but should
 * release as many resources over the lifetime as possible.
 */
abstract class AbstractTask implements Task {

    /** The unique identifier for this task. */
    private final long fID;

    /** The time of construction of this task. */
    private final long fCreationTime;
    
    /**
     * Creates an <code>AbstractTask</code>. 
     *
     * @param id
     *            The ID for the task
     */
    AbstractTask(long id) {
        // -1 is the invalid ID. This check only runs with assertions enabled.
        assert(id != -1L) : "Task construction with invalid ID";
        fID = id;
        // This is fixed at construction. Start and finish times come from the future and stay -1
        // until reached.
        fCreationTime = System.currentTimeMillis();
    }
    
    public long getCreateTime() {
        return fCreationTime;
    }
    
    public long getStartTime() {
        return getRemoteFuture().getStartTime();
    }

    public long getFinishTime() {
        return getRemoteFuture().getFinishTime();
    }

    public final State getState() {
        return getRemoteFuture().getState();
    }
        
    // The RemoteFuture object implements much of the logic for this function.
    public final void cancel(Exception e) {
        // The flag is passed through unchanged. e is kept as the cause only if this is the first
        // cancel.
        getRemoteFuture().cancel(true /*dummy argument*/, e);        
    }

    public final boolean isCancelled() {
        return getRemoteFuture().isCancelled();
    }

    public final long getID() {
        return fID;
    }

    public final boolean await(long t, TimeUnit tu) throws InterruptedException {
        return getRemoteFuture().await(t, tu);
    }
}
