package com.mathworks.toolbox.distcomp.mjs.core.task.remote;

import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.AssignableRemoteWorkerTaskFuture;

/**
 * This represents a single task executor that accepts a remote task. executionInfo should define
 * the task to execute. implementations must guarantee that the future is completed once the
 * execution is completed, cancelled or rejected.
 */
public interface RemoteWorkerTaskExecutor {

    /**
     * Begin execution of the given task asynchronously.
     *
     * @param executionInfo details needed to execute, cannot be null
     * @param remoteWorkerTaskExecutorFuture a future to assign the result to, cannot be null
     */
    void submit(TaskExecutionInfo executionInfo,
                AssignableRemoteWorkerTaskFuture remoteWorkerTaskExecutorFuture);

    /**
     * Shuts down this task executor. No more tasks are accepted after shutdown is called.
     */
    void shutdown();
}
