/*
 * Shuts MATLAB down after a delay unless the shutdown is cancelled first, building on the
 * immediate shutdown of its superclass. Scheduling and cancelling go through synchronized public
 * methods, and tasks run on a single-thread scheduled executor. Each scheduled task gets its own
 * skip flag, which is set on cancellation, and a shared running flag lets a canceller wait until a
 * task that has already started finishes. Scheduling again first cancels any pending task, so at
 * most one scheduled task is tracked at a time.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class ScheduledShutdownInitiator extends ImmediateShutdownInitiator {

    private final ScheduledExecutorService fMatlabShutdownTimerExecutor = Executors.newSingleThreadScheduledExecutor(
            NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fMatlabShutdownTimerExecutor-",
                    PackageInfo.LOGGER));
    /**
     * Handle to the latest scheduled task; it is consulted only while fHaveValidTimedShutdownTask
     * is true.
     */
    private ScheduledFuture<?> fTimedShutdownTask = null;
    private AtomicBoolean fHaveValidTimedShutdownTask = new AtomicBoolean(false);

    // Set on cancellation so that a task which has already started skips the shutdown
    private AtomicBoolean fDoNotAttemptScheduledShutdown = new AtomicBoolean(false);
    private SignalingAtomicBoolean fScheduledShutdownTaskIsRunning = new SignalingAtomicBoolean(false);

    ScheduledShutdownInitiator(final String name, final ProcessShepherd shepherd) {
        super(name, shepherd);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.mjs.worker.matlab.ImmediateShutdownInitiator
     * #scheduleMatlabShutdown(long)
     */
    @Override
    public synchronized void scheduleMatlabShutdown(long shutdownDelayInSecs) {
        Logger.log(DistcompLevel.FOUR, this,
                "Creating scheduled shutdown timer task to shutdown MATLAB in " + shutdownDelayInSecs + " seconds");
        scheduleMatlabTimedShutdown(shutdownDelayInSecs);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.mjs.worker.matlab.ImmediateShutdownInitiator
     * #cancelScheduledShutdown()
     */
    @Override
    public synchronized boolean cancelScheduledShutdown() {
        return cancelAnyActiveMatlabTimedShutdown();
    }

    private Runnable makeTimedShutdownCallback() {
        // The skip flag is captured here because the field is replaced on each scheduling, so
        // cancelling a later task cannot affect this one and the reverse holds as well.
        final AtomicBoolean doNotAttemptShutdown = fDoNotAttemptScheduledShutdown;
        return new Runnable() {
            public void run() {
                // The task is marked running before the skip flag is checked, so a canceller that
                // saw cancel succeed waits for this run to end.
                fScheduledShutdownTaskIsRunning.set(true);
                if (!doNotAttemptShutdown.get()) {
                    // The call is skipped when a shutdown started elsewhere is already in
                    // progress, and in that case the valid-task flag is left set.
                    if (!isShutdownInProgress()) {
                        shutdownMatlab();

                        fHaveValidTimedShutdownTask.set(false);

                        Logger.log(DistcompLevel.TWO, this, "MATLAB shutdown because timeout reached");
                    }
                } else {
                    Logger.log(DistcompLevel.SIX, this,
                            "Scheduled shutdown: Task running but requested to skip MATLAB shutdown");
                }
                fScheduledShutdownTaskIsRunning.set(false);
            }
        };
    }

    private void scheduleMatlabTimedShutdown(final long shutdownDelayInSecs) {
        if (cancelAnyActiveMatlabTimedShutdown()) {
            Logger.log(DistcompLevel.ONE, this, "Forced cancellation of already running shutdown timer task");
        }

        // The running flag is reset and the new task gets its own skip flag before scheduling, so a
        // skip flag left by the previous cancellation cannot suppress the new task.
        fScheduledShutdownTaskIsRunning.set(false);
        fDoNotAttemptScheduledShutdown = new AtomicBoolean(false);
        fTimedShutdownTask = fMatlabShutdownTimerExecutor.schedule(makeTimedShutdownCallback(), shutdownDelayInSecs,
                TimeUnit.SECONDS);
        fHaveValidTimedShutdownTask.set(true);
    }

    private boolean cancelAnyActiveMatlabTimedShutdown() {
        if (fHaveValidTimedShutdownTask.get()) {
            // cancel(false) does not interrupt a run already under way and returns true for any
            // task not yet completed, so a true result may still mean the callback is executing,
            // which the wait below covers. A false result means the task already finished or was
            // cancelled, so there is nothing to wait for.
            boolean wasCancelled = fTimedShutdownTask.cancel(false);
            fDoNotAttemptScheduledShutdown.set(true);
            if (wasCancelled) {
                waitForTimedShutdownTaskToCompleteIfNotAlreadyCancelled();
                return true;
            } else {
                fHaveValidTimedShutdownTask.set(false);
                return false;
            }
        }
        return false;
    }

    private void waitForTimedShutdownTaskToCompleteIfNotAlreadyCancelled() {
        try {
            // Blocks until the callback clears the running flag. An interrupt restores the
            // thread's interrupt status and escapes as a RuntimeException, and in every case the
            // task is no longer tracked afterwards.
            fScheduledShutdownTaskIsRunning.awaitFalse();
            Logger.log(DistcompLevel.TWO, this, "MATLAB scheduled shutdown task was cancelled (or completed normally)");
        } catch (InterruptedException e) {
            Logger.log(DistcompLevel.ONE, this, "Interrupt while waiting for scheduled shutdown task to complete");
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } finally {
            fHaveValidTimedShutdownTask.set(false);
        }
    }
}
