package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * Told by the task queue of each task that has completed (with its result, or cancelled).
 */
public interface TaskCompletionListener {

    void completed(Task task);
}
