package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.Collection;

/**
 * A task evaluated on several instances, with one result and one diary per instance.
 * getRemoteFuture narrows the return type to the broadcast future.
 */
public interface BroadcastTask extends Task {
    /**
     * Returns a Collection of the representations of the instances on which
     * this task is evaluated. Not valid for tasks which have not yet been
     * started.
     */
    public Collection<Instance> getWorkers();

    /**
     * Gets the result for the specified worker.
     *
     * @param worker Specifies the worker for which the result is to be returned.
     * @return Result for the specified worker.
     * @throws IllegalArgumentException if worker does not represent an
     *                                  instance to which this task was
     *                                  broadcast.
     */
    public EvaluationResult getResult(Instance worker);

    /**
     * Returns the diary for the task on the specified worker. Not valid for
     * tasks which have not yet been started.
     *
     * @param worker Specifies the worker for which the diary is to be returned.
     * @return Diary for the specified worker.
     * @throws IllegalArgumentException if worker does not represent an
     *                                  instance to which this task was
     *                                  broadcast.
     */
    public String getDiary(Instance worker);

    /**
     * Return the internal future.
     */
    public RemoteBroadcastFuture getRemoteFuture();
}
