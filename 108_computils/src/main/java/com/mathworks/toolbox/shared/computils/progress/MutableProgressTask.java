package com.mathworks.toolbox.shared.computils.progress;

/**
 * Mutable version of {@link ProgressTask}, used to report the progress of a running task.
 */
public interface MutableProgressTask extends ProgressTask, AutoCloseable {
    /**
     * Finishes the task and notifies listeners.
     */
    @Override
    void close();

    /**
     * In BasicProgressController each setter notifies stateChanged.
     */
    void setMessage(String message);
    void setProgress(double progress);
}
