package com.mathworks.toolbox.distcomp.mjs.core.worker;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.task.Task;

/**
 * A resource which can perform work
 **/
public interface Worker extends Resource {

    /**
     * Query the state of the worker.
     * @return the state of the worker
     */
    State getState();

    /** @return how many nanoseconds this worker has been idle, will always return 0 if this worker is not idle */
    long getIdleTimeNanos();
    
    /**
     * Executes a task on this worker and notifies the task when the execution has completed.
     * Note that this method is non-blocking
     * @param task
     */
    void execute(Task task);

    /** Return this worker to its associated worker pool */
    void returnToPool();
}
