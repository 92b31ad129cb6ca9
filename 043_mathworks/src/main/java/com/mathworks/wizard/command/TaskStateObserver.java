package com.mathworks.wizard.command;

/**
 * Notified with the new TaskState of a BackgroundTask.
 */
public interface TaskStateObserver {

    /**
     * Update any needed internal state based on the provided state.
     * @param state task state
     */
    void updateState(TaskState state);
}
