/*
 * Runs a MirrorFilesHelper over and over on a schedule. Each run marks itself running, calls the
 * helper's runChore, and records the result or any caught JobNotMirroredException or
 * RuntimeException. Unless it has been stopped or canceled, it then asks FileMirrorControl to
 * reschedule it after an adaptive delay. One ReentrantLock guards the flags, the interval and the
 * problem list. Its fCompleted condition is signaled after each run and on cancel, which wakes
 * awaitEnd and awaitSafePoint; copyHelper waits on the same condition before copying the helper.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * This is a MirrorFilesHelper that runs periodically, rescheduling itself
 * with an interval that adapts to recent activity.
 */
final class MirrorFilesChore implements RemoteMachineChore {

    private final MirrorFilesHelper fHelper;
    private final FileMirrorControl fFileMirrorControl;

    /**
     * The interval to schedule this chore with. Ranges from
     * {@link #fMinInterval} to {@link #fMaxActiveInterval}, or
     * {@link #fMaxInactiveInterval} after a failed run.
     */
    private static final long fMinInterval = 100;
    private static final long fMaxActiveInterval = 60000;
    /**
     * After a failed run this delay replaces the computed one, so failures are retried at the
     * slowest pace.
     */
    private static final long fMaxInactiveInterval = 300000;

    /**
     * The lock must be reentrant because completedRun holds it while calling isOKToRun and
     * scheduleNextMirror, which both lock it again.
     */
    private final Lock fLock = new ReentrantLock();
    private final Condition fCompleted = fLock.newCondition();
    private long fInterval;

    /**
     * Cleared by stop and cancel; completedRun only reschedules while it is set, and a run that
     * starts with it cleared does no mirroring.
     */
    private boolean fOKToRun;
    /**
     * Lets awaitEnd and hasEnded tell a chore that has never run apart from one that has finished
     * a run.
     */
    private boolean fStartedOnce;
    private boolean fIsRunning;
    /**
     * Starts true, so awaitSafePoint called before any run returns true.
     */
    private boolean fSuccessful;
    private boolean fCanceled;

    private final List<Throwable> fThrowables = new ArrayList<Throwable>();

    MirrorFilesChore(final MirrorFilesInfo aInfo, final String aHostname,
            final ParameterMap aParameterMap,
            final FileMirrorControl aFileMirrorControl) {

        fInterval = fMinInterval;

        fOKToRun = false;
        fStartedOnce = false;
        fIsRunning = false;
        fSuccessful = true;
        fCanceled = false;

        fHelper = new MirrorFilesHelper(aInfo, aHostname,
                aParameterMap);
        fFileMirrorControl = aFileMirrorControl;

        // Only now may runs proceed and be rescheduled.
        fOKToRun = true;
    }

    String getHostname() {
        return fHelper.getHostname();
    }

    ParameterMap getParameterMap() {
        return fHelper.getParameterMap();
    }

    int getJobId() {
        return fHelper.getJobFileInfo().getJobId();
    }


    LastMirrorFilesChore createLastFileMirrorChore() {
        // Create the last mirror chore while holding the lock, so that the
        // state of this chore doesn't change while the new chore is made.
        try {
            fLock.lock();
            return new LastMirrorFilesChore(this, fFileMirrorControl);
        } finally {
            fLock.unlock();
        }
    }


    MirrorFilesHelper copyHelper() throws InterruptedException {
        // wait until the current run has stopped before copying the helper.
        awaitSafePoint();
        return fHelper.copy();
    }

    private void addThrowable(final Throwable aT) {
        try {
            fLock.lock();
            fThrowables.add(aT);
            Log.LOGGER.log(Level.WARNING, logPrefix() + " caught exception", aT);
        } finally {
            fLock.unlock();
        }
    }

    @Override public void cancel() {
        // let someone know that you should NOT get re-added.
        try {
            fLock.lock();

            // Clearing this means the run in progress is not rescheduled, and a run already queued
            // ends at once without mirroring.
            fOKToRun = false;
            fCanceled = true;
            fHelper.cancel();
            // let anyone waiting (awaitEnd, awaitSafePoint) know that you're done.
            Log.LOGGER.finest(logPrefix() + " fCompleted signaled");
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        Log.LOGGER.fine(logPrefix() + "Canceled");
    }

    @Override public boolean awaitEnd() throws InterruptedException {
        Log.LOGGER.finest(logPrefix() + "Started awaiting end of mirroring");
        try {
            fLock.lock();
            // Unlike awaitSafePoint, this blocks while no run has started yet, even though nothing
            // is running; cancel releases it in every case.
            while ((fIsRunning || !fStartedOnce) && !fCanceled) {
                fCompleted.await();
            }
            Log.LOGGER.finest(logPrefix() + "Finished awaiting end of mirroring");
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }


    boolean awaitSafePoint() throws InterruptedException {
        Log.LOGGER.finest(logPrefix() + "Started awaiting safe point in mirroring");
        try {
            fLock.lock();
            // Returns at once if nothing is running, including when no run has ever started.
            while (fIsRunning && !fCanceled) {
                fCompleted.await();
            }
            Log.LOGGER.finest(logPrefix() + "Finished awaiting safe point in mirroring");
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }

    @Override public boolean hasEnded() {
        try {
            fLock.lock();
            // The negation of the wait condition in awaitEnd, so this is true exactly when
            // awaitEnd would not block.
            return (fStartedOnce && !fIsRunning) || fCanceled;
        } finally {
            fLock.unlock();
        }
    }

    @Override public List<Throwable> getProblems() {
        try {
            fLock.lock();
            // Returns a copy, so callers can iterate without holding the lock while runs keep
            // adding problems.
            return new ArrayList<Throwable>(fThrowables);
        } finally {
            fLock.unlock();
        }
    }


    @Override public void run() {
        // Marked running before the check, so waiters treat even a canceled run as in progress
        // until completedRun signals them.
        startedRun();
        if (isOKToRun()) {
            Log.LOGGER.fine(logPrefix() + "Started.");
            try {
                final boolean success = fHelper.runChore();
                completedRun(success);
            } catch (JobNotMirroredException e) {
                completedRun(false);
                addThrowable(e);
            } catch (RuntimeException e) {
                completedRun(false);
                addThrowable(e);
            }
        } else {
            Log.LOGGER.finest(logPrefix() + " canceled before doing anything.");
            // Still completes the run, so waiters wake and see a false result; no reschedule
            // follows, because the flag is already cleared.
            completedRun(false);
        }

    }

    private boolean isOKToRun() {
        boolean okToRun;
        try {
            fLock.lock();
            okToRun = fOKToRun;
        } finally {
            fLock.unlock();
        }
        return okToRun;
    }


    /**
     * Unlike cancel, this neither cancels the helper nor signals waiters; the current run finishes
     * and is simply not rescheduled.
     */
    void stop() {
        try {
            fLock.lock();
            fOKToRun = false;
        } finally {
            fLock.unlock();
        }
    }


    private void startedRun() {
        try {
            fLock.lock();
            fIsRunning = true;
            fStartedOnce = true;
        } finally {
            fLock.unlock();
        }
    }


    private void completedRun(final boolean aSuccessful) {
        try {
            fLock.lock();
            fIsRunning = false;
            fSuccessful = aSuccessful;
            // Re-locks the lock already held here, which is fine because it is reentrant.
            if (isOKToRun()) {
                scheduleNextMirror();
            }
            fCompleted.signalAll();
            Log.LOGGER.fine(logPrefix() + "Completed and signaled. Successful?"
                    + " " + fSuccessful);
        } finally {
            fLock.unlock();
        }
    }


    private void scheduleNextMirror() {
        long interval;
        try {
            fLock.lock();
            // regulate interval based on flag
            if (fHelper.getAndResetReduceInterval()) {
                // Something happened recently, do it often.
                fInterval = fMinInterval;
            } else {
                // Nothing happened recently, do it slower.
                fInterval *= 2;
                // Doubling from 100 gives 100, 200, …, 51200, then 102400, which is capped to
                // 60000, so the cap is reached after ten quiet runs in a row.
                if (fInterval > fMaxActiveInterval) {
                    fInterval = fMaxActiveInterval;
                }
            }
            // The one place we allow successful to reset the interval - if some
            // catastrophic problem happens, slow the pace way down.
            if (!fSuccessful) {
                // The stored interval stays at 300000. After the next successful quiet run it
                // doubles to 600000 and is capped back to 60000.
                fInterval = fMaxInactiveInterval;
            }
            // Copied to a local so that it can be passed on after the lock is released.
            interval = fInterval;

            Log.LOGGER.finest(logPrefix() + "interval is " + fInterval);
        } finally {
            fLock.unlock();
        }

        // Reschedule outside the lock, since the rescheduled run could start
        // immediately.
        fFileMirrorControl.rescheduleMirrorChore(this, interval);
    }


    @Override public String logPrefix() {
        // Reads the helper without taking the lock, so it can be called whether or not the lock is
        // held.
        return "Mirror files for job " + fHelper.getJobFileInfo().getJobId()
                + " on " + fHelper.getHostname() + ": ";
    }




}
