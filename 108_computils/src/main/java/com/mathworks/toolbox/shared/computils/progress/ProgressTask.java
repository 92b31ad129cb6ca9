package com.mathworks.toolbox.shared.computils.progress;

/**
 * Representation of a {@link ProgressTask} that can be monitored. This includes reading out the current
 * state (e.g. message/progress) as well as canceling the task.
 */
public interface ProgressTask extends Cancellable {
    /**
     * In BasicProgressController this starts at RUNNING and only moves forward.
     */
    ProgressTaskState getState();

    /**
     * When false, cancel does nothing in BasicProgressController.
     */
    boolean isCancellable();

    /**
     * @return String message indicating what is currently happening.
     */
    String getMessage();

    /**
     * @return Current progress of the task.
     */
    double getProgress();

    ProgressTaskDefinition getDefinition();
}
