package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Chore that mirrors job files between two hosts (remote machines). A
 * "run chore" cycle starts when {@link #run()} is called and ends when
 * {@link #run()} terminates. This chore assumes that no one else is using
 * fHelper.
 */
final class MirrorFilesChore implements RemoteMachineChore {

    private final MirrorFilesHelper fHelper;
    private final FileMirrorControl fFileMirrorControl;

    // The following times are all recorded in milliseconds
    /**
     * The minimum interval between successful mirrors
     */
    private final long fMinInterval = 100;
    /**
     * The maximum interval between successful mirrors that occur when the
     * mirrored job is active
     */
    private final long fMaxActiveInterval = 60000;
    /**
     * The interval used after an unsuccessful mirror
     */
    private final long fMaxInactiveInterval = 300000;

    // The following members are shared across multiple threads so are protected
    // by fLock
    private final Lock fLock = new ReentrantLock();
    private final Condition fCompleted = fLock.newCondition();
    /**
     * Starts at the minimum. After each run, scheduleNextMirror resets it, doubles it or raises
     * it.
     */
    private long fInterval = fMinInterval;
    private boolean fOKToRun = false;
    private boolean fStartedOnce = false;
    private boolean fIsRunning = false;
    private boolean fSuccessful = true;
    private boolean fCanceled = false;

    private final List<Throwable> fThrowables = new ArrayList<Throwable>();

    /**
     * Constructor. Used by MirrorManager only. Do not use elsewhere.
     */
    MirrorFilesChore(MirrorFilesInfo aJobFileInfo, String aHostname, ParameterMap aParameterMap,
            FileMirrorControl aFileMirrorControl) {

        fHelper = new MirrorFilesHelper(aJobFileInfo, aHostname, aParameterMap);
        fFileMirrorControl = aFileMirrorControl;
        // Only cancel and stop clear this. Once it is false, no run mirrors anything or
        // reschedules.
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

    /**
     * Used by MirrorManager only. The intention is that you would call this,
     * cancel this chore, and then run the resulting chore's runChore method. Do
     * not use elsewhere.
     * 
     * @return a wrapper chore
     */
    LastMirrorFilesChore createLastFileMirrorChore() {
        try {
            fLock.lock();
            // The helper is not copied here. The wrapper copies it later through copyHelper.
            return new LastMirrorFilesChore(this, fFileMirrorControl);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Used by created wrapper chore only. Do not use elsewhere.
     */
    MirrorFilesHelper copyHelper() throws InterruptedException {
        // Waits until no run is in progress, so the copy reflects a finished run rather than a
        // half-done one. It returns at once if canceled.
        awaitSafePoint();
        return fHelper.copy();
    }

    private void addThrowable(Throwable aThrowable) {
        try {
            fLock.lock();
            fThrowables.add(aThrowable);
            Logger.LOGGER.log(Level.WARNING, logPrefix() + " caught exception", aThrowable);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * {@link RemoteMachineChore#cancel()}
     */
    @Override
    public void cancel() {
        try {
            fLock.lock();
            // Make sure that no new mirrors will be started and interrupt and
            // tell the MirrorFileHelper to do the same
            fOKToRun = false;
            fCanceled = true;
            fHelper.cancel();
            // Release anyone that was waiting for this chore to finish so that
            // they have a chance to see that fCanceled is set to true
            Logger.LOGGER.finest(logPrefix() + " fCompleted signaled");
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        Logger.LOGGER.fine(logPrefix() + "Canceled");
    }

    @Override
    public boolean awaitEnd() throws InterruptedException {
        Logger.LOGGER.finest(logPrefix() + "Started awaiting end of mirroring");
        try {
            fLock.lock();
            // Before the first run, this waits for a run to complete. After cancel it returns
            // straight away.
            while (((fIsRunning) || (!fStartedOnce)) && (!fCanceled)) {
                fCompleted.await();
            }
            Logger.LOGGER.finest(logPrefix() + "Finished awaiting end of mirroring");
            // Until a run completes, this is the initial true.
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }

    boolean awaitSafePoint() throws InterruptedException {
        Logger.LOGGER.finest(logPrefix() + "Started awaiting safe point in mirroring");
        try {
            fLock.lock();
            // Unlike awaitEnd, this does not wait for a first run. Only a run in progress blocks
            // the caller.
            while ((fIsRunning) && (!fCanceled)) {
                fCompleted.await();
            }
            Logger.LOGGER.finest(logPrefix() + "Finished awaiting safe point in mirroring");
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public boolean hasEnded() {
        try {
            fLock.lock();
            // A canceled chore counts as ended even while a run is still in progress.
            return (((fStartedOnce) && (!fIsRunning)) || (fCanceled));
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public List<Throwable> getProblems() {
        try {
            fLock.lock();
            return new ArrayList<Throwable>(fThrowables);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Mirror all files that are different on the local machine. Do not call
     * directly mirrors can only be scheduled by the MirrorManager.
     * 
     * {@link Runnable#run()}
     */
    @Override
    public void run() {

        // Marked running before fOKToRun is checked, so the completedRun that follows always
        // releases awaitEnd callers, even when nothing is mirrored.
        startedRun();

        if (isOKToRun()) {
            Logger.LOGGER.fine(logPrefix() + "Started.");
            try {
                completedRun(fHelper.runChore());
            } catch (JobNotMirroredException ex) {
                // completedRun comes before addThrowable, so a waiter woken here may not yet see
                // this problem in getProblems.
                completedRun(false);
                addThrowable(ex);
            } catch (RuntimeException ex) {
                completedRun(false);
                addThrowable(ex);
            }
        } else {
            Logger.LOGGER.finest(logPrefix() + " canceled before doing anything.");
            completedRun(false);
        }
    }

    private boolean isOKToRun() {
        try {
            fLock.lock();
            return fOKToRun;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Unlike cancel, this neither cancels the helper nor signals waiters. It only prevents further
     * runs and rescheduling.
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

    private void completedRun(boolean aSuccessful) {
        try {
            fLock.lock();
            fIsRunning = false;
            // Holds the result of the latest run only. A later success overwrites an earlier
            // failure.
            fSuccessful = aSuccessful;
            // fLock is reentrant, so the nested locking in isOKToRun and scheduleNextMirror
            // succeeds. The reschedule call is made while this thread still holds fLock.
            if (isOKToRun()) {
                scheduleNextMirror();
            }
            // Tell any threads that were waiting for this operation to complete
            // to go about their business
            fCompleted.signalAll();
            Logger.LOGGER.fine(logPrefix() + "Completed and signaled. Successful? " + fSuccessful);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * During the execution of this method certain assumptions about the state
     * are made which is why this method should not get its own critical section.
     * Also called by run() only. Do not use elsewhere.
     */
    private void scheduleNextMirror() {
        long interval;
        try {
            fLock.lock();
            // If we have made any substantial progress then reduce the interval
            // (and do not reduce it again unless substantial progress on this
            // mirror is made in the future)
            if (fHelper.getAndResetReduceInterval()) {
                fInterval = fMinInterval;
            } else {
                fInterval = 2 * fInterval;
                if (fInterval > fMaxActiveInterval) {
                    fInterval = fMaxActiveInterval;
                }
            }
            // A failed run overrides either branch with 300000 ms. A later run without progress
            // doubles that and is capped back to 60000.
            if (!fSuccessful) {
                fInterval = fMaxInactiveInterval;
            }
            // Copied under the lock so the reschedule uses the value just computed.
            interval = fInterval;
            Logger.LOGGER.finest(logPrefix() + "interval is " + fInterval);
        } finally {
            fLock.unlock();
        }
        fFileMirrorControl.rescheduleMirrorChore(this, interval);
    }

    @Override
    public String logPrefix() {
        return "Mirror files" + " for job " + fHelper.getJobFileInfo().getJobId() + " on " + fHelper.getHostname()
                + ": ";
    }
}
