package com.mathworks.toolbox.distcomp.mjs.core.util;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A struct which creates its own scheduling runnable_B which when triggered will set up scheduling of the given
 * runnable_A.
 */
public final class ScheduledRepeatingRunner {

    /** Single executor service for all children */
    private static final ScheduledExecutorService EXECUTOR = ConcurrencyUtil.createScheduledExecutor(ScheduledRepeatingRunner.class.getSimpleName()
            + " EXECUTOR-");

    /** Given work to be done. */
    private final RepeatingRunner fRepeatingRunner;

    /** A local lock token for synchronization */
    private final Object fLock = new Object();
    
    /** The current schedule */
    private ScheduledFuture<?> fFuture;

    /** Current period */
    private long fPeriod;

    /** Time unit for period */
    private TimeUnit fTimeUnit;

    /** Whether shutdown has been called */
    private boolean fShutdown;

    /**
     * Create a new instance of {@link ScheduledRepeatingRunner} and call
     * {@link #start(long, TimeUnit)} in order to begin the children.
     * 
     * @param runnable_A
     *            The runnable_A to execute periodically
     * @param period
     *            The period between values
     * @param timeUnit
     *            The time unit for period
     */
    public static ScheduledRepeatingRunner createAndStart(Runnable runnable_A, long period, TimeUnit timeUnit) {
        ScheduledRepeatingRunner scheduledRepeatingRunner = new ScheduledRepeatingRunner(runnable_A);
        scheduledRepeatingRunner.start(period, timeUnit);
        return scheduledRepeatingRunner;
    }

    /**
     * Create a new instance of {@link ScheduledRepeatingRunner}.
     * 
     * @param runnable_A
     *            The runnable_A to execute periodically
     */
    private ScheduledRepeatingRunner(Runnable runnable_A) {
        // The runner's thread starts here, before any schedule exists.
        fRepeatingRunner = RepeatingRunner.createAndPrepareToRun(runnable_A);
    }

    /**
     * Start the runner's execution. Note that while it is safe to call this
     * method in the constructor, we should be careful of adding any code that
     * wouldn't be safe to execute in the constructor to this method lest
     * another instance method which calls this method also be added.
     * 
     * @param period
     *            The period between values
     * @param timeUnit
     *            The time unit for period
     */
    private void start(long period, TimeUnit timeUnit) {
        // Initial delay 0, so the action is triggered once right after creation.
        schedule(0, period, timeUnit);
    }

    /**
     * Schedule a job
     * 
     * @param initialDelay
     *            The initial delay
     * @param period
     *            The period between executions
     * @param timeUnit
     *            The time unit
     */
    private void schedule(long initialDelay, long period, TimeUnit timeUnit) {
        synchronized (fLock) {
            if (fShutdown) {
                return;
            }
            fPeriod = period;
            fTimeUnit = timeUnit;
            // Runs on the one EXECUTOR thread shared by all instances. Each tick calls markForRun,
            // which replaces this schedule.
            fFuture = EXECUTOR.scheduleAtFixedRate(new Runnable_B(), initialDelay, period, timeUnit);
        }
    }

    /**
     * Mark the current time in order to trigger immediate execution and reset
     * the timer.
     */
    public void markForRun() {
        // Signal first so the action runs now, then push the next automatic trigger a full period
        // out. Example: with a period of 10 s, a manual mark at 3 s moves the next trigger to 13
        // s.
        fRepeatingRunner.markForRun();
        synchronized (fLock) {
            // NOTE - It's ok if reschedule got cancelled because a marking run
            // causes a reschedule to happen before the previous run would have
            // fired anyway
            fFuture.cancel(false);
            // The cancel above passes false because this call may itself be running on the
            // EXECUTOR thread through Runnable_B.
            schedule(fPeriod, fPeriod, fTimeUnit);
        }
    }

    /**
     * Set the fPeriod between value values.
     * 
     * @param period
     *            The new fPeriod
     * @param unit
     *            The unit of the new fPeriod
     * @return A boolean indicating whether or not the fPeriod actually changed
     */
    public boolean setPeriod(long period, TimeUnit unit) {
        // Compares the old and new periods exactly, in nanoseconds. For example, going from 1000 ms to
        // 1 SECONDS counts as unchanged and returns false.
        synchronized (fLock) {
            // If we're actually going to change the period, reschedule
            if (fTimeUnit.toNanos(fPeriod) != unit.toNanos(period)) {
                fFuture.cancel(false);
                // The new period first takes effect one full new period from now.
                schedule(period, period, unit);
                return true;
            }
            return false;
        }
    }

    /**
     * Initiate local shutdown in order to clean up the Future
     */
    public void shutdown() {
        synchronized (fLock) {
            fShutdown = true;
            fFuture.cancel(false);
        }
        fRepeatingRunner.shutdown();
    }

    /**
     * Periodic trigger that marks the runner for execution.
     */
    private final class Runnable_B implements Runnable {

        @Override
        public void run() {
            markForRun();
        }
    }
}
