package com.mathworks.toolbox.shared.computils.progress;

/**
 * Interface used to interface with potentially cancellable jobs.
 */
public interface Cancellable {
    /**
     * Called at most once per task by BasicProgressController, on the thread that calls
     * ProgressTask.cancel.
     */
    void cancel();
}
