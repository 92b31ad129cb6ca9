package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class implements a version of ShutdownInitiator that allows for a timed shutdown.
 */
public class ScheduledShutdownInitiator extends ImmediateShutdownInitiator {

    /**
     * A single thread, so scheduled shutdown tasks never run concurrently.
     */
    private final ScheduledExecutorService fMatlabShutdownTimerExecutor;
    private ScheduledFuture<?>             fTimedShutdownTask;

    // True while a timed shutdown task has been scheduled and has neither
    // been cancelled nor shut MATLAB down yet.
    private AtomicBoolean                  fHaveValidTimedShutdownTask;
    /**
     * Set by a cancelling thread before it waits. A task that has already started checks this flag
     * and skips the shutdown.
     */
    private AtomicBoolean                  fDoNotAttemptScheduledShutdown;
    /**
     * True while the task body runs. Cancellers wait for it to become false.
     */
    private SignalingAtomicBoolean         fScheduledShutdownTaskIsRunning;

    public ScheduledShutdownInitiator(ProcessShepherd processShepherd) {
        super(processShepherd);
        fMatlabShutdownTimerExecutor =
                                     Executors.newSingleThreadScheduledExecutor(
                                                                                NamedThreadFactory.createDaemonThreadFactory(
                                                                                                                             this.getClass().getSimpleName() + " fMatlabShutdownTimerExecutor-",
                                                                                                                             PackageInfo.LOGGER));
        fTimedShutdownTask = null;
        fHaveValidTimedShutdownTask = new AtomicBoolean(false);
        fDoNotAttemptScheduledShutdown = new AtomicBoolean(false);
        fScheduledShutdownTaskIsRunning = new SignalingAtomicBoolean(false);
    }

    /**
     * Schedules shutdown of MATLAB after a length of time expressed in seconds.
     *
     * If a shutdown is already scheduled, any such active schedule will be
     * cancelled.
     *
     * This implementation simply creates or re-schedules a timer task associated
     * with a single-thread executor used by this class.
     *
     * @param secondsUntilShutdown
     *            - time in seconds before shutdown should be initiated.
     */
    @Override
    public synchronized void scheduleMatlabShutdown(long secondsUntilShutdown) {
        // The public methods are synchronized, so scheduling and cancelling are serialized. The
        // task itself runs on the executor thread, outside that monitor.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                               "Creating scheduled shutdown timer task to shutdown MATLAB in " +
                                               secondsUntilShutdown + " seconds");
        scheduleMatlabTimedShutdown(secondsUntilShutdown);
    }

    /**
     * Invoked to cancel any presently active Scheduled Shutdown.
     *
     * @return boolean - true if a shutdown had been scheduled (and was now
     * cancelled), false if there was no active shutdown to cancel.
     */
    @Override
    public synchronized boolean cancelScheduledShutdown() {
        return cancelAnyActiveMatlabTimedShutdown();
    }

    //
    //  Private methods
    //

    // Make a Runnable that we'll use to shutdown MATLAB
    private Runnable makeTimedShutdownCallback() {
        final AtomicBoolean doNotAttemptShutdown = fDoNotAttemptScheduledShutdown;
        return new Runnable() {
            public void run() {
                // Mark the task as running so that a cancelling thread can wait
                // for it to finish.
                fScheduledShutdownTaskIsRunning.set(true);

                if (!doNotAttemptShutdown.get()) {
                    // A cancelling thread sets fDoNotAttemptScheduledShutdown before
                    // waiting for fScheduledShutdownTaskIsRunning to become false,
                    // so the shutdown is skipped once cancellation has been requested.
                    if (!isShutdownInProgress()) {
                        shutdownMatlab();
                        // Cleared after the shutdown, so a later cancel reports that there was
                        // nothing to cancel.
                        fHaveValidTimedShutdownTask.set(false);
                        PackageInfo.LOGGER.log(DistcompLevel.TWO, "MATLAB shutdown because timeout reached");
                    }
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.SIX,
                                           "Scheduled shutdown: Task running but requested to skip MATLAB shutdown");
                }

                // Reset whether or not the shutdown was skipped, which releases a canceller
                // waiting in awaitFalse.
                fScheduledShutdownTaskIsRunning.set(false);
            }
        };
    }

    /**
     * Worker function for scheduling a MATLAB timed shutdown after a given length of time.
     *
     * Called by scheduleMatlabShutdown().
     *
     * Will cancel any already running timer.
     *
     * @param delaySeconds
     *            - time in seconds before shutdown should be initiated.
     */
    private void scheduleMatlabTimedShutdown(final long delaySeconds) {
        // The old task is cancelled first, so it cannot fire after its replacement has been
        // scheduled.
        if (cancelAnyActiveMatlabTimedShutdown()) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Forced cancellation of already running shutdown timer task");
        }

        // The running flag is reset and the new task gets its own skip flag before scheduling, so it
        // does not inherit the old cancellation. A zero or negative delay runs the task as soon as
        // possible.
        fScheduledShutdownTaskIsRunning.set(false);
        fDoNotAttemptScheduledShutdown = new AtomicBoolean(false);
        fTimedShutdownTask = fMatlabShutdownTimerExecutor.schedule(makeTimedShutdownCallback(),
                                                                   delaySeconds,
                                                                   TimeUnit.SECONDS);
        fHaveValidTimedShutdownTask.set(true);
    }

    /**
     * Invoked to cancel any presently active MATLAB Timed Shutdown.
     *
     * @return boolean - true if a shutdown had been scheduled (and was now
     * cancelled), false if there was no active shutdown to cancel.
     */
    private boolean cancelAnyActiveMatlabTimedShutdown() {
        if (fHaveValidTimedShutdownTask.get()) {
            // Attempt to cancel the MATLAB shutdown task, and set the
            // fDoNotAttemptScheduledShutdown flag so that a task which is
            // already running knows it has been cancelled when it checks.

            boolean cancelled = fTimedShutdownTask.cancel(false);
            // Future.cancel(false) also returns true for a task that is already running, and that
            // task keeps running. That is why the wait below is needed.
            fDoNotAttemptScheduledShutdown.set(true);

            if (cancelled) {
                // Other thread may be still in the process of determining
                // whether MATLAB is in the midst of shutting down. It will
                // not shut down, though, if the fDoNotAttemptScheduledShutdown
                // is true.
                waitForTimedShutdownTaskToCompleteIfNotAlreadyCancelled();
                return true;
            } else {
                // cancel returned false, so the task had already completed and there is nothing to
                // wait for.
                fHaveValidTimedShutdownTask.set(false);
            }
        }
        return false;
    }

    /**
     * Method used to wait for the task used for a timed MATLAB shutdown to finish,
     * either due to an attempt to cancel it or because it ran to completion. We don't know
     * which has occurred, so we use a flag that gets set when the Runnable task is
     * entered, and set to false at the end of the task.
     */
    private void waitForTimedShutdownTaskToCompleteIfNotAlreadyCancelled() {
        try {
            // The flag was reset to false when the task was scheduled, so a task cancelled before
            // it began leaves it false.
            fScheduledShutdownTaskIsRunning.awaitFalse();
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                   "MATLAB scheduled shutdown task was cancelled (or completed normally)");
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Interrupt while waiting for scheduled shutdown task to complete");
            // Callers of the schedule and cancel methods see this as a RuntimeException whose
            // cause is the InterruptedException.
            throw new RuntimeException(e);
        } finally {
            // Cleared whether the wait finished or was interrupted.
            fHaveValidTimedShutdownTask.set(false);
        }
    }
}
