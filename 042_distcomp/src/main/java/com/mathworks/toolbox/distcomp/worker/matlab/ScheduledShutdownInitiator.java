package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.concurrent.SignalingAtomicBoolean;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Schedules MATLAB shutdown actions for the future.
 */
public class ScheduledShutdownInitiator extends ImmediateShutdownInitiator {
    /** Schedules the shutdown action. */
    private final ScheduledExecutorService fMatlabShutdownTimerExecutor = Executors.newSingleThreadScheduledExecutor();

    /** Scheduled future that the timer will execute to shutdown MATLAB. */
    private ScheduledFuture<?> fTimedShutdownTask = null;
    
    /** Whether there is a scheduled future that should be cancelled. */
    private AtomicBoolean fHaveValidTimedShutdownTask = new AtomicBoolean(false);

    /** When this is true, the scheduled shutdown task should not initiate MATLAB shutdown*/
    private AtomicBoolean fDoNotAttemptScheduledShutdown = new AtomicBoolean(false);

    /** Whether a scheduled shutdown is running. This is used for safely cancelling scheduled shutdowns.*/
    private SignalingAtomicBoolean fScheduledShutdownTaskIsRunning = new SignalingAtomicBoolean(false);

    public ScheduledShutdownInitiator(ProcessShepherd processMonitor) {
        super(processMonitor);
    }

    @Override
    public synchronized void scheduleMatlabShutdown(long delayInSeconds) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating scheduled shutdown timer task to shutdown MATLAB in "+delayInSeconds+" seconds");
        
        scheduleMatlabTimedShutdown(delayInSeconds);
    }

    @Override
    public synchronized boolean cancelScheduledShutdown() {
        return cancelAnyActiveMatlabTimedShutdown();
    }

    /**
     * Returns the runnable for the timed shutdown action. The runnable shuts MATLAB down unless
     * it has been asked to skip the shutdown or a shutdown is already in progress.
     */
    private Runnable makeTimedShutdownCallback() {
        final AtomicBoolean doNotAttemptShutdown = fDoNotAttemptScheduledShutdown;
        Runnable runner = new Runnable() {
            public void run() {
                // Set before anything else so that a canceller waiting in awaitFalse blocks until
                // this run finishes.
                fScheduledShutdownTaskIsRunning.set(true);
                // The cancel path sets this flag after cancel(false), so a run that has already
                // started skips the shutdown.
                if (!doNotAttemptShutdown.get()) {
                    if (!isShutdownInProgress()) {
                        shutdownMatlab();
                        // No task to cancel now.
                        fHaveValidTimedShutdownTask.set(false);

                        PackageInfo.LOGGER.log(DistcompLevel.TWO, "MATLAB shutdown because timeout reached");
                    }
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "Scheduled shutdown: Task running but requested to skip MATLAB shutdown");        
                }  
                fScheduledShutdownTaskIsRunning.set(false);
            }
        };

        return runner;
    }

    private void scheduleMatlabTimedShutdown(long timeoutInSeconds) {
        if (cancelAnyActiveMatlabTimedShutdown()) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Forced cancellation of already running shutdown timer task");
        }
        // Clear the running flag and give the new task its own skip flag before scheduling, or a skip
        // request left over from the previous cancel would make the new task do nothing.
        fScheduledShutdownTaskIsRunning.set(false);
        fDoNotAttemptScheduledShutdown = new AtomicBoolean(false);
        
        fTimedShutdownTask = fMatlabShutdownTimerExecutor.schedule(makeTimedShutdownCallback(),
                                                                   timeoutInSeconds,
                                                                   TimeUnit.SECONDS);
        // Set only after schedule returns, so the cancel path never reads a null or stale future.
        fHaveValidTimedShutdownTask.set(true);
    }

    private boolean cancelAnyActiveMatlabTimedShutdown() {
        if (fHaveValidTimedShutdownTask.get()) {
            // cancel(false) never interrupts a run in progress, and it still returns true while
            // the task is running. That is why the wait below is needed.
            boolean cancelledSuccessfully = fTimedShutdownTask.cancel(false);
            fDoNotAttemptScheduledShutdown.set(true);
            if (cancelledSuccessfully) {
                // If the task had not started, the running flag is already false and this returns
                // at once.
                waitForTimedShutdownTaskToCompleteIfNotAlreadyCancelled();
                return true;
            } else {
                // The task failed to cancel, e.g. because it has already completed or been cancelled.
                fHaveValidTimedShutdownTask.set(false);
            }
        }
        return false;
    }

    private void waitForTimedShutdownTaskToCompleteIfNotAlreadyCancelled() {
        try {
            fScheduledShutdownTaskIsRunning.awaitFalse();
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "MATLAB scheduled shutdown task was cancelled (or completed normally)");
        } catch (InterruptedException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupt while waiting for scheduled shutdown task to complete");
            // The interrupt becomes unchecked. The finally block still clears the valid-task flag.
            throw new RuntimeException(ex);
        } finally {
            fHaveValidTimedShutdownTask.set(false);
        }
    }
}
