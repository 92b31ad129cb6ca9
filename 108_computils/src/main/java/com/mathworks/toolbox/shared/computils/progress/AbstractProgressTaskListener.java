package com.mathworks.toolbox.shared.computils.progress;

/**
 * No-op implementation of {@link ProgressTaskListener}.
 * Listeners should extend this and override the appropriate methods.
 */
public class AbstractProgressTaskListener implements ProgressTaskListener {

    /**
     * Every callback does nothing; subclasses override only the events they need.
     */
    @Override
    public void taskStarted(ProgressTask progressTask) {
    }

    @Override
    public void taskCancelled(ProgressTask progressTask) {
    }

    @Override
    public void stateChanged(ProgressTask progressTask) {
    }

    @Override
    public void taskFinished(ProgressTask progressTask) {
    }
}
