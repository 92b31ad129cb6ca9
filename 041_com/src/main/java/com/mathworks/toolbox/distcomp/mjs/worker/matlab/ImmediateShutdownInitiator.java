package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shuts down an instance of MATLAB immediately, without any scheduled
 * timeout.
 */
class ImmediateShutdownInitiator implements MatlabShutdownInitiator {
    /**
     * Both scheduling methods are no-ops. shutdownMatlabNow acts at once, only when the shepherd
     * reports RUNNING, and blocks until the process has stopped.
     */
    private final ProcessShepherd fMatlabShepherd;
    private final String fName;

    /**
     * True only while shutdownMatlab is running. It is reset in a finally, so a failed or
     * interrupted shutdown does not leave it set.
     */
    private AtomicBoolean fMatlabShutdownInProgress = new AtomicBoolean(false);

    ImmediateShutdownInitiator(String name, ProcessShepherd matlabShepherd) {
        fMatlabShepherd = matlabShepherd;
        fName = name;
    }

    @Override
    public boolean isShutdownInProgress() {
        return fMatlabShutdownInProgress.get();
    }

    @Override
    public void scheduleMatlabShutdown(long millisToShutdown) {
        // no-op (no scheduling necessary)
    }

    @Override
    public boolean cancelScheduledShutdown() {
        // no-op (no scheduled shutdown, no need to cancel)
        return true;
    }

    @Override
    public void shutdownMatlabNow() {
        cancelScheduledShutdown();

        // Ensure that we only call this method if we have an active MATLAB process registered
        if (isMatlabRunning()) {
            Logger.log(DistcompLevel.FOUR, this, "Starting MATLAB shutdown.");
            shutdownMatlab();
            Logger.log(DistcompLevel.FOUR, this, "MATLAB shutdown complete.");
        }
    }

    /**
     * Shutdown a MATLAB process known to be running.
     */
    void shutdownMatlab() {
        setMatlabShutdownInProgress(true);
        try {
            fMatlabShepherd.shutdown();
            fMatlabShepherd.waitForProcessToShutdown();
        } catch (InterruptedException e) {
            Logger.log(DistcompLevel.ONE, this, "MATLAB shutdown was interrupted.");
            // Restore the interrupt status before wrapping, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } finally {
            setMatlabShutdownInProgress(false);
        }
    }

    private void setMatlabShutdownInProgress(boolean matlabShutdownInProgress) {
        fMatlabShutdownInProgress.set(matlabShutdownInProgress);
    }

    /**
     * @return true if a MATLAB process is running, i.e. the local {@link ProcessShepherd} reports
     * that it is in the {@link ProcessShepherd.State#RUNNING running} state.
     */
    private boolean isMatlabRunning() {
        return (fMatlabShepherd.getState() == ProcessShepherd.State.RUNNING);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + "[" + fName + "]";
    }
}
