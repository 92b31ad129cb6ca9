/*
 * Listener whose four callbacks do nothing, so a subclass overrides only the events it needs; it
 * matches AbstractProgressTaskListener member for member.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * No-op <code>ProgressTaskListener</code> implementation.
 */
public class AbstractProjectTaskListener implements ProgressTaskListener {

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
