package com.mathworks.toolbox.coder.app;

/**
 * Interface for listening to the start/end of tasks.
 */
public interface TaskListener {
    /**
     * Indicates the start of the named task.
     * @param id
     *      Task identifier
     */
    void taskStarted(final String id);

    /**
     * Indicates the completion; with success, of the named task.
     * @param id
     *      Task identifier
     */
    void taskSucceeded(final String id);

    /**
     * Indicates the completion; with failure, of the named task.
     * @param id
     *      Task identifier
     */
    void taskFailed(final String id);

    /**
     * Indicates the cancellation of the named task.
     * @param id
     *      Task identifier
     */
    void taskCanceled(final String id);
}
