package com.mathworks.toolbox.shared.computils.progress;

import java.util.List;

/**
 * Listeners hear of every task the controller starts, whatever its definition says.
 */
public interface ProgressController {
    /**
     * @return The tasks currently reported by the controller. This is a snapshot taken
     * of the controlled at time of call.
     */
    List<ProgressTask> getCurrentTasks();

    /**
     * @param def Definition of the task that has been started.
     * @return The handler for the task.
     */
    MutableProgressTask startTask(ProgressTaskDefinition def);
    /**
     * With BasicProgressController, a null cancellable makes the task non-cancellable.
     */
    MutableProgressTask startTask(ProgressTaskDefinition def, Cancellable cancellable);

    void addListener(ProgressTaskListener listener);
    void removeListener(ProgressTaskListener listener);
}
