package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * The client's queue of tasks for the pool's workers: a plain task runs on one worker, a broadcast
 * task on every worker. Tasks stay outstanding until their results come back or they are
 * cancelled; the completion listeners are told of each task that completes.
 */
public interface TaskQueue {

    int getNumWorkers();

    void submit(DisposableObjectWrapper<PlainTask> task) throws CancellationException;

    void broadcast(DisposableObjectWrapper<BroadcastTask> task) throws CancellationException;

    List<DisposableObjectWrapper<? extends Task>> getOutstandingTasks();

    /** The outstanding task with this ID, or null when it has completed or is unknown. */
    DisposableObjectWrapper<? extends Task> getOutstandingTask(long taskID);

    /** Whether the queue still takes tasks: it is not shut down and its session runs. */
    boolean isValid();

    void addTaskCompletionListener(TaskCompletionListener listener);

    void removeTaskCompletionListener(TaskCompletionListener listener);

    void shutdown();
}
