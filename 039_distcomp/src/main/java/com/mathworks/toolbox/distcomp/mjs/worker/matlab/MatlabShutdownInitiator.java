package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * Defines the interface of something that will initiate shutdown of matlab
 */
public interface MatlabShutdownInitiator {
    
    /**
     * @return whether a shutdown is already in progress
     */
    boolean isShutdownInProgress();
    
    /**
     * Will stop MATLAB as soon as possible
     */
    void shutdownMatlabNow();
    
    /**
     * Schedule a shutdown of matlab after the given delay
     * @param delayMamgedCodeVersionMillis millis to wait before shutting down matlab 
     */
    void scheduleMatlabShutdown(long delayMamgedCodeVersionMillis);
    
    /**
     * Cancel a scheduled shutdown
     * @return true if any scheduled shutdown was cancelled
     */
    boolean cancelScheduledShutdown();
}
