/*
 * Callbacks reporting when a named task starts, succeeds, fails or is canceled.
 */
package com.mathworks.toolbox.coder.fixedpoint;

public interface TaskListener {
    void taskStarted(String taskName);
    void taskSucceeded(String taskName);
    void taskFailed(String taskName);
    void taskCanceled(String taskName);
}
