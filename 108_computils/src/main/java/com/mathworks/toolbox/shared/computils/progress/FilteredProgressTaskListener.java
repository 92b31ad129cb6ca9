/*
 * Wraps a listener and passes on each of the four events only for tasks whose definition type has
 * the same runtime class as the given type.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * A decorator class that forwards only events of tasks with a specific {@link ProgressTaskType}.
 */
public class FilteredProgressTaskListener implements ProgressTaskListener {
    private final ProgressTaskType fType;
    private final ProgressTaskListener fTaskListener;

    public FilteredProgressTaskListener(ProgressTaskType type, ProgressTaskListener listener) {
        fType = type;
        fTaskListener = listener;
    }

    @Override
    public void taskStarted(ProgressTask task) {
        if (forwardEvent(task)) {
            fTaskListener.taskStarted(task);
        }
    }

    @Override
    public void taskCancelled(ProgressTask task) {
        if (forwardEvent(task)) {
            fTaskListener.taskCancelled(task);
        }
    }

    @Override
    public void stateChanged(ProgressTask task) {
        if (forwardEvent(task)) {
            fTaskListener.stateChanged(task);
        }
    }

    @Override
    public void taskFinished(ProgressTask task) {
        if (forwardEvent(task)) {
            fTaskListener.taskFinished(task);
        }
    }

    private boolean forwardEvent(ProgressTask task) {
        ProgressTaskType type = task.getDefinition().getType();
        // Compares classes, not instances, so any two objects of one type class match; a task with
        // no type is never forwarded, and a null filter type would throw once a typed task
        // arrives.
        return type != null && type.getClass().equals(fType.getClass());
    }
}
