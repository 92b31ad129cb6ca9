/*
 * Lifecycle states a background task reports to its state observers.
 */
package com.mathworks.wizard.command;

public enum TaskState {
    NOT_STARTED,
    RUNNING,
    PAUSED,
    DONE,
    CANCELLED
}
