package com.mathworks.toolbox.distcomp.mjs.core;

import com.mathworks.toolbox.distcomp.mjs.core.task.Task;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;

import java.util.Collection;

/**
 * Hands tasks to workers, either one at a time or as matched pairs.
 */
public interface TaskDispatcher {

    /**
     * Dispatches a single task to a single worker.
     */
    void dispatchTask(Task task, Worker worker);

    /**
     * Dispatch each task to the worker at the same position. The number of tasks and workers must match, so that
     * one pair exists per task per worker.
     *
     * @param tasks    a collection of tasks
     * @param workers  a collection of workers
     * @param parallel if true, this method will block until all tasks have been dispatched.
     */
    void dispatchTasks(Collection<? extends Task> tasks, Collection<? extends Worker> workers, boolean parallel);
}
