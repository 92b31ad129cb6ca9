package com.mathworks.wizard.command;

/**
 * Runnable work that reports progress and state changes to observers and can be paused and
 * resumed.
 */
public interface BackgroundTask
        extends
        Runnable {

    /**
     * Status observers receive TaskStatus updates.
     */
    void addStatusObserver(TaskStatusObserver observer);

    /**
     * State observers receive TaskState changes.
     */
    void addStateObserver(TaskStateObserver observer);

    /**
     * Stop the running task. This might result in the task's state changing to
     * PAUSED. It might be the case that the task continues running for some
     * time after this method is called (but it will eventually cease), or it might be the case
     * that the task ceases immediately.
     *
     * @return <code>true</code> if the BackgroundTask successfully paused, otherwise
     * (such as in the case of the task being done or already paused)
     * <code>false</code>
     */
    boolean pause();

    /**
     * Set the state of the task to RUNNING. This begins the execution at the
     * point of state when it was paused (i.e., if the task is resumed after a
     * pause, it starts where it left off).
     * <p/>
     * If the task is already running or done when this method is called, there
     * is no effect.
     */
    void resume();
}
