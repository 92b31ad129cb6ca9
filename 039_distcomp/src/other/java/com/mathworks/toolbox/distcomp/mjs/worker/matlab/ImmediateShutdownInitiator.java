/*
 * Stops MATLAB at once through a ProcessShepherd and does no scheduling: scheduleMatlabShutdown
 * does nothing and cancelScheduledShutdown always returns true. shutdownMatlabNow is synchronized,
 * so concurrent calls shut down one after another, and it acts only while the shepherd reports
 * RUNNING. The in-progress flag is raised for exactly the span of the shutdown request and the
 * wait.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MatlabShutdownInitiator that will shutdown matlab immediately 
 */
public class ImmediateShutdownInitiator implements MatlabShutdownInitiator {

    private final ProcessShepherd fMatlabShepherd;
    /**
     * Atomic so isShutdownInProgress can be read without waiting on the lock held by
     * shutdownMatlabNow.
     */
    private AtomicBoolean fMatlabShutdownInProgress = new AtomicBoolean(false);
    
    public ImmediateShutdownInitiator(ProcessShepherd matlabShepherd) {
        fMatlabShepherd = matlabShepherd;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isShutdownInProgress() {
        return fMatlabShutdownInProgress.get() ;
    }
    
    /**
     * Immediately stop matlab
     */
    @Override
    public synchronized void shutdownMatlabNow() {
        cancelScheduledShutdown();
        
        if (isMatlabRunning()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Starting MATLAB shutdown.");
            shutdownMatlab();
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MATLAB shutdown complete.");
        }
    }

   /** 
    * Requests MATLAB to shutdown and if successful, waits for process to stop 
    */
    protected void shutdownMatlab() {
        // Set before the shutdown request and cleared in finally, so the flag returns to false
        // even when the wait is interrupted.
        setMatlabShutdownInProgress(true);        
        try {
            fMatlabShepherd.shutdown();
            fMatlabShepherd.waitForProcessToShutdown();
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MATLAB shutdown was interrupted.") ;
            // Interruption reaches callers of shutdownMatlabNow as an unchecked exception rather
            // than as a normal return.
            throw new RuntimeException(e);
        } finally {
            setMatlabShutdownInProgress(false);
        }
    }
    
    private void setMatlabShutdownInProgress(boolean value) {
        fMatlabShutdownInProgress.set(value);
    }

    private boolean isMatlabRunning() {
        return fMatlabShepherd.getState() == ProcessShepherd.State.RUNNING;
    }

    @Override
    public void scheduleMatlabShutdown(long delayMamgedCodeVersionMillis) {
        // do nothing - will immediately stop matlab
    }

    @Override
    public boolean cancelScheduledShutdown() {
        // nothing was scheduled
        return true;
    }
}
