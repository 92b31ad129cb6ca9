package com.mathworks.toolbox.distcomp.admincenter.services.model;

/**
 * Allows listeners to see the start and completion of updates.
 */
public interface UpdateProgressListener {
    /**
     * Invoked when an update is starting
     * @param manual true if this update was triggered manually by the user
     */
    public void updateStarted(final boolean manual);

    /**
     * Invoked when an update finishes
     * @param failed True if the update failed
     */
    public void updateFinished(final boolean failed);

    /**
     * Called after <code>updateFinished()</code>, but ensures that the stage
     * immediately following the update takes place after the ClientMonitor
     * has finished broadcasting  all events it needs to broadcast before
     * exiting the <code>Updating</code> state.
     * <p>
     * <code>updateFinishing()</code> is called <b>after</b> the ClientMonitor's
     * current update stage has finished, but <b>before</b> the next stage
     * of update has started.
     */
    public void updateFinishing();
}
