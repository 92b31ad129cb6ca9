package com.mathworks.toolbox.distcomp.ui.jobmonitor;

/**
 * Interface to listen for the completion of updates queued
 *
 */
public interface JobMonitorUpdateListener
{
    /**
     * Called when the global update has started
     * 
     * @param profileName The profile associated with the global update data
     */
    void notifyUpdateStarted(String profileName);

    /**
     * Called when the global update has completed
     * 
     * @param profileName The profile associated with the global update data
     * @param status Whether the update was successful, failed etc
     */
    void notifyUpdateComplete(String profileName, UpdateStatus status);
}
