/*
 * Receives progress snapshots from a background task as it runs.
 */
package com.mathworks.wizard.command;

public interface TaskStatusObserver {

    void updateStatus(TaskStatus status);
}
