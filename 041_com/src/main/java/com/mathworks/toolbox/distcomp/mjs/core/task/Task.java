package com.mathworks.toolbox.distcomp.mjs.core.task;

import com.mathworks.toolbox.distcomp.mjs.core.util.Cancellable;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;

/**
 * This interface represents a Task:
 *  - It can be cancelled.
 *  - It can find out which user the task is running on behalf of.
 *  - It can find out what the current state of the task is.
 *  - It gets the notification as the task execution lifecycle progresses.
 */
public interface Task extends Cancellable {
    
    /**
     * @return the user that the task is being run as
     */
    String getUser();

    /**
     * @return the current state of this task
     */
    State getState();

    /**
     * Notify the task that its execution is about to be started.
     *
     * @param worker the worker that will execute the task
     */
    void executionStarted(Worker worker);

    /**
     * Notify the task that its execution has completed successfully.
     *
     * @param result the result of the task execution
     */
    void executionFinished(Result result);

    /**
     * Notify the task that it has failed to execute.
     *
     * @param errorMessage a message explaining why the task failed
     */
    void executionFailed(String errorMessage);
}
