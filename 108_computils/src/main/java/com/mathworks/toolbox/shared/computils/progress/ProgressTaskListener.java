package com.mathworks.toolbox.shared.computils.progress;

/**
 * This interface should be used to subscribe to progress tasks being monitored by a {@link ProgressController}.
 */
public interface ProgressTaskListener {

    /**
     * Fires after the task is already listed by its controller.
     */
    void taskStarted(ProgressTask task);

    /**
     * Fires before the task's Cancellable is cancelled.
     */
    void taskCancelled(ProgressTask task);

    void stateChanged(ProgressTask task);

    /**
     * In BasicProgressController, a listener's exception here is printed and does not reach the
     * caller of close.
     */
    void taskFinished(ProgressTask task);
}
