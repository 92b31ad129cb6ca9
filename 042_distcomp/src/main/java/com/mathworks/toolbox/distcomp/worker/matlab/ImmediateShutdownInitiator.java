package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This implementation will cause MATLAB to shutdown immediately when asked
 * to do so.
 *
 */
public class ImmediateShutdownInitiator implements MatlabShutdownInitiator {

    private final ProcessShepherd fMatlabShepherd;
    /**
     * Atomic so isShutdownInProgress can be read without the monitor that shutdownMatlabNow holds
     * for the whole shutdown.
     */
    private AtomicBoolean fMatlabShutdownInProgress = new AtomicBoolean(false);

    /**
     * Constructs the immediate shutdown initiator
     *
     * @param matlabShepherd for monitoring the MATLAB process
     */
    public ImmediateShutdownInitiator(ProcessShepherd matlabShepherd) {
        fMatlabShepherd = matlabShepherd;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShutdownInProgress() {
        return fMatlabShutdownInProgress.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void shutdownMatlabNow() {
        cancelScheduledShutdown();
        // Only a RUNNING process is stopped; one still STARTING or already SHUTDOWN is left alone.
        if (isMatlabRunning()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Starting MATLAB shutdown.");
            shutdownMatlab();
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "MATLAB shutdown complete.");
        }
    }

    protected void shutdownMatlab() {
        // Set before destroy so the flag stays true through the wait for exit; the finally clears
        // it even when the wait is interrupted.
        setMatlabShutdownInProgress(true);
        try {
            fMatlabShepherd.shutdown();
            fMatlabShepherd.waitForProcessToShutdown();
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MATLAB shutdown was interrupted.");
            // Wrapped unchecked because shutdownMatlabNow declares no checked exceptions.
            throw new RuntimeException(e);
        } finally {
            setMatlabShutdownInProgress(false);
        }

    }

    private void setMatlabShutdownInProgress(boolean shutdownInProgress) {
        fMatlabShutdownInProgress.set(shutdownInProgress);
    }

    private boolean isMatlabRunning() {
        return fMatlabShepherd.getState() == ProcessShepherd.State.RUNNING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scheduleMatlabShutdown(long delay) {
        // Doesn't do anything in this implementation
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean cancelScheduledShutdown() {
        // Doesn't do anything in this implementation. Always returns true.
        return true;
    }
}
