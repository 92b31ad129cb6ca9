package com.mathworks.toolbox.distcomp.mjs.core.task;

import com.mathworks.toolbox.distcomp.mjs.core.worker.CoreWorker;

import java.util.concurrent.RejectedExecutionException;

/**
 * Runs tasks for one owning CoreWorker given through setOwner. Once shutdown is called, execute no
 * longer accepts tasks.
 */
public interface TaskExecutor {

    /**
     * Sets the owning worker of this task executor.
     *
     * @param worker the owning worker of this task executor
     */
    void setOwner(CoreWorker worker);

    /**
     * Executes the given task asynchronously.
     *
     * @param task the task to execute
     *
     * @throws RejectedExecutionException if the task cannot be accepted for execution
     */
    void execute(Task task) throws RejectedExecutionException;

    /**
     * Interrupts a task for which execution was initiated but may not yet have started.
     */
    void interrupt();

    /**
     * Shuts down this task executor. No more tasks are accepted after shutdown is called.
     */
    void shutdown();
}
