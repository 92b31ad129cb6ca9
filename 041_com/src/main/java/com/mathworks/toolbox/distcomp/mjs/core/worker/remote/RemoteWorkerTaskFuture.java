package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

import java.util.concurrent.ExecutionException;

/**
 * Future used by the Remote JobManager.
 */
public interface RemoteWorkerTaskFuture {

    /**
     * Cancels (according to whatever the task executor in use means by 'cancel' but this is the best
     * practice) the task being executed by this future.
     */
    void cancel();

    /**
     * Blocks waiting for the completion of the task being executed by this future.
     *
     * @throws InterruptedException if the waiting thread is interrupted
     * @throws ExecutionException if the execution fails
     */
    void waitForCompletion() throws InterruptedException, ExecutionException;
}
