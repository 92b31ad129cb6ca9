/*
 * Task lifecycle: RUNNING may become CANCELLED, and either becomes FINISHED.
 */
package com.mathworks.toolbox.shared.computils.progress;

public enum ProgressTaskState {
    RUNNING,
    CANCELLED,
    FINISHED
}
