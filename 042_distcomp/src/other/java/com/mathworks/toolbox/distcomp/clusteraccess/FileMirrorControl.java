package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Controls the file mirroring for jobs on a single host, and file transfer operations that are unrelated to a
 * running job (e.g. remove files for a job).
 */
final class FileMirrorControl {

    /**
     * Thrown by sendAndMirrorJobFiles when the job id already has a running mirror. The message
     * argument is only the job id.
     */
    private static final class JobAlreadyMirroredCannotSendFilesException extends JobAlreadyMirroredException {

        JobAlreadyMirroredCannotSendFilesException(final int aJobId) {
            super(ClusterAccessErrorCode.JobAlreadyMirroredCannotSendFiles, aJobId);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[]{getJobId()};
        }
    }

    /**
     * Thrown by startMirrorForJob, and so by resumeMirrorForJob, when the job id is already in
     * fJobidsMirrored.
     */
    private static final class JobAlreadyMirroredCannotStartMirrorException extends JobAlreadyMirroredException {

        JobAlreadyMirroredCannotStartMirrorException(final int aJobId) {
            super(ClusterAccessErrorCode.JobAlreadyMirroredCannotStartMirror, aJobId);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[]{getJobId()};
        }
    }

    /**
     * Thrown by removeFilesForJob, so a job's files are not removed while a mirror for that job is
     * registered.
     */
    private static final class JobAlreadyMirroredCannotRemoveFilesException extends JobAlreadyMirroredException {

        JobAlreadyMirroredCannotRemoveFilesException(final int aJobId) {
            super(ClusterAccessErrorCode.JobAlreadyMirroredCannotRemoveFiles, aJobId);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[]{getJobId()};
        }
    }

    private final String fHostname;
    private final ParameterMap fParameterMap;

    /**
     * Uncompleted one time chores.
     */
    private final Set<RemoteMachineChore> fOneTimeChores = new LinkedHashSet<RemoteMachineChore>();

    /**
     * The JobIds that are currently being mirrored.
     */
    private final Map<Integer, MirrorFilesChore> fJobidsMirrored = new LinkedHashMap<Integer, MirrorFilesChore>();

    /**
     * One core thread, so chores submitted here never run at the same time as each other.
     * Scheduled chores wait their delay and then queue for that one thread.
     */
    private final ScheduledThreadPoolExecutor fExecutor;

    /**
     * Collects throwables that escape worker threads. Entry points call checkThreadPool first, so
     * once the pool has recorded one, later calls fail.
     */
    private final FileMirrorControlUncaughtExceptionHandler fExceptionHandler = new FileMirrorControlUncaughtExceptionHandler();

    /**
     * Guards fOneTimeChores, fJobidsMirrored and fChoresToFutureTasks. It must be reentrant
     * because locked methods call other locking methods, such as startMirrorForJob calling
     * isBeingMirrored.
     */
    private final Lock fLock = new ReentrantLock();
    
    /**
     * FutureTasks for each chore. We need to track these as they offer the ability to cancel a task before it
     * starts.
     */
    private final Map<RemoteMachineChore, FutureTask<Object>> fChoresToFutureTasks = new LinkedHashMap<RemoteMachineChore, FutureTask<Object>>();

    /**
     * Create a FileMirrorControl that will send and copy files on the provided machine, with the provided
     * parameterMap.
     * 
     * @param aHostname 
     * @param aParameterMap 
     */
    FileMirrorControl(final String aHostname, final ParameterMap aParameterMap) {
        fHostname = aHostname;
        fParameterMap = aParameterMap;
        // Daemon threads do not keep the JVM alive. Their names start with the class's simple
        // name, and uncaught throwables are routed to fExceptionHandler.
        final NamedThreadFactory threadFactory = NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName()
                + " fExecutor ", Logger.LOGGER, fExceptionHandler);

        fExecutor = new ScheduledThreadPoolExecutor(1, threadFactory);
    }

    /**
     * Creates a one time chore to send and then mirror a job.
     * 
     * @param aJobFileInfo
     * @return 
     * @throws InterruptedException
     * @throws JobAlreadyMirroredCannotSendFilesException
     * @throws CouldNotSendJobFilesException
     */
    RemoteMachineChore sendAndMirrorJobFiles(final MirrorFilesInfo aJobFileInfo) throws InterruptedException,
            JobAlreadyMirroredCannotSendFilesException, CouldNotSendJobFilesException {
        // Throws UncaughtThreadPoolException if any worker thread has already died with an
        // uncaught throwable.
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // The check and the submit happen under one hold of fLock, so no mirror can be
            // registered for this job between them.
            if (isBeingMirrored(aJobFileInfo.getJobId())) {
                throw new JobAlreadyMirroredCannotSendFilesException(aJobFileInfo.getJobId());
            }
            final UploadFilesChore fileSendChore = new UploadFilesChore(aJobFileInfo, fHostname, fParameterMap, this);

            submitOneTimeChore(fileSendChore);
            return fileSendChore;
        } finally {
            fLock.unlock();
        }

    }

    /**
     * Returns true if the jobId is currently being mirrored, false otherwise.
     * 
     * @param aJobId
     * @return 
     */
    boolean isBeingMirrored(final int aJobId) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            return fJobidsMirrored.containsKey(aJobId);
        } finally {
            fLock.unlock();
        }
    }

    /** Start this chore. */
    private void submitOneTimeChore(final RemoteMachineChore aChore) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // The FutureTask gives a handle that can cancel the chore before it starts. The Object
            // result is only a placeholder.
            final FutureTask<Object> future = new FutureTask<Object>(aChore, new Object());
            // Both maps change under fLock. A chore that finishes at once blocks in
            // oneTimeChoreCompleted until this method unlocks, so its entries are always present
            // when it tries to remove them.
            fOneTimeChores.add(aChore);
            fChoresToFutureTasks.put(aChore, future);
            fExecutor.execute(future);
        } finally {
            fLock.unlock();
        }
    }

    /** Start this chore after the provided delay. */
    private void scheduleOneTimeChore(final RemoteMachineChore aChore, final long aMillisecondsDelay) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            final FutureTask<Object> future = new FutureTask<Object>(aChore, new Object());
            fOneTimeChores.add(aChore);
            fChoresToFutureTasks.put(aChore, future);
            // The delay is in milliseconds. Zero or a negative value runs the chore as soon as the
            // single worker is free.
            fExecutor.schedule(future, aMillisecondsDelay, TimeUnit.MILLISECONDS);
        } finally {
            fLock.unlock();
        }

    }

    /**
     * Notifies this FileMirrorControl that a one-time chore has completed.
     * 
     * @param aChore
     */
    void oneTimeChoreCompleted(final RemoteMachineChore aChore) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // Removing an absent chore is a no-op, so a repeated completion call changes nothing.
            fOneTimeChores.remove(aChore);
            fChoresToFutureTasks.remove(aChore);
        } finally {
            fLock.unlock();
        }
    }

    /** Start this chore. */
    private void submitMirrorFilesChore(final int aJobId, final MirrorFilesChore aChore) {
        // There is no checkThreadPool here because the only caller, startMirrorForJob, has already
        // checked.
        fLock.lock();
        try {
            final FutureTask<Object> future = new FutureTask<Object>(aChore, new Object());
            // A second put for the same job id would replace the earlier chore. startMirrorForJob
            // calls isBeingMirrored first to keep one chore per job.
            fJobidsMirrored.put(aJobId, aChore);
            // Every chore in fJobidsMirrored gets an entry here. stopMirrorBeforeLastMirror and
            // cancelMirrorForJob rely on this when they call get(...).cancel.
            fChoresToFutureTasks.put(aChore, future);
            fExecutor.execute(future);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns the {@link MirrorFilesChore} for the provided aJobId, or null if no mirror is running.
     * 
     * @param aJobId
     * @return 
     */
    MirrorFilesChore getMirrorFilesChore(final int aJobId) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            return fJobidsMirrored.get(aJobId);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Removes the mirror files chore for the provided jobId from the mirrored set. Returns the removed
     * job or null if no job was present.
     * 
     * @param aJobId
     * @return 
     */
    private MirrorFilesChore removeMirrorChoreForJob(final int aJobId) {
        fLock.lock();
        try {
            // If no chore is mapped, chore is null, and removing a null key from the LinkedHashMap
            // does nothing.
            final MirrorFilesChore chore = fJobidsMirrored.remove(aJobId);
            fChoresToFutureTasks.remove(chore);
            return chore;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Starts the file mirror for the provided job.
     * 
     * @param aJobFilesInfo
     * @throws JobAlreadyMirroredCannotStartMirrorException
     *             if the job is already being mirrored
     * @return 
     */
    MirrorFilesChore startMirrorForJob(final MirrorFilesInfo aJobFilesInfo)
            throws JobAlreadyMirroredCannotStartMirrorException {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            if (isBeingMirrored(aJobFilesInfo.getJobId())) {
                throw new JobAlreadyMirroredCannotStartMirrorException(aJobFilesInfo.getJobId());
            }
            final MirrorFilesChore chore = new MirrorFilesChore(aJobFilesInfo, fHostname, fParameterMap, this);
            submitMirrorFilesChore(aJobFilesInfo.getJobId(), chore);
            return chore;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Create a {@link LastMirrorFilesChore} from the provided jobfileinfo. If an existing mirror chore exists for 
     * the provided job it is reused, otherwise a simple LastMirrorFilesChore is created.
     * @param aJobFileInfo
     * @return 
     */
    LastMirrorFilesChore createLastMirrorForJob(final MirrorFilesInfo aJobFileInfo) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // getMirrorFilesChore locks fLock again, which the ReentrantLock allows on the same
            // thread.
            final MirrorFilesChore mirrorChore = getMirrorFilesChore(aJobFileInfo.getJobId());
            final LastMirrorFilesChore mirrorFilesChore;
            // Have a mirror running, so create the last mirror from it so we can reuse parts from the mirror chore
            if (mirrorChore != null) {
                // Built from the running chore so the last mirror can take over that mirror's
                // helper state once the mirror has stopped.
                mirrorFilesChore = mirrorChore.createLastFileMirrorChore();
            } else {
                // No mirror so allocate a new chore
                mirrorFilesChore = new LastMirrorFilesChore(aJobFileInfo, fHostname, fParameterMap, this);
            }
            return mirrorFilesChore;
        } finally {
            fLock.unlock();
        }        
    }
    
    /**
     * Stops the mirror (if any) for the job that the info is describing
     * @param aJobFileInfo
     */
    void stopMirrorBeforeLastMirror(final MirrorFilesInfo aJobFileInfo) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            final MirrorFilesChore mirrorChore = getMirrorFilesChore(aJobFileInfo.getJobId());
            // Have a mirror running, so stop it and remove it from the mirrored set
            if (mirrorChore != null) {
                mirrorChore.stop();
                // cancel(false) only stops a run that has not started yet and does not interrupt
                // one in progress.
                fChoresToFutureTasks.get(mirrorChore).cancel(false);
                removeMirrorChoreForJob(aJobFileInfo.getJobId());
            } 
        } finally {
            fLock.unlock();
            // Runs after unlocking, even when an exception was thrown. It drops cancelled tasks
            // from the executor queue.
            fExecutor.purge();
        }          
    }

    /**
     * Creates a last mirror chore for the job, stops the running mirror (if any) and submits the last mirror
     * chore.
     * 
     * @param aJobFileInfo
     * @return 
     * @throws InterruptedException
     */
    LastMirrorFilesChore doLastMirrorForJob(final MirrorFilesInfo aJobFileInfo) throws InterruptedException {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // Order matters. The last mirror is created while the running mirror is still
            // registered so it can reuse that chore. Only then is the mirror stopped and the last
            // mirror submitted.
            LastMirrorFilesChore chore = createLastMirrorForJob(aJobFileInfo);
            stopMirrorBeforeLastMirror(aJobFileInfo);
            submitOneTimeChore(chore);
            return chore;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Submits a last mirror for the job and schedules a further last mirror that subsequently deletes the job
     * from the remote machine.
     * 
     * @param aJobFileInfo
     * @param aMilliSecondsUntilDelete
     * @return 
     */
    LastMirrorFilesChore stopMirroringJobGracefully(final MirrorFilesInfo aJobFileInfo,
            final long aMilliSecondsUntilDelete) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            LastMirrorFilesChore lastMirror = createLastMirrorForJob(aJobFileInfo);
            // The immediate last mirror is queued first. The remove chore follows
            // aMilliSecondsUntilDelete ms later on the same single worker.
            submitOneTimeChore(lastMirror);
            // Last mirror then remove the job
            final LastMirrorAndRemoveChore lastMirrorChore = new LastMirrorAndRemoveChore(aJobFileInfo, fHostname,
                    fParameterMap, this);
            scheduleOneTimeChore(lastMirrorChore, aMilliSecondsUntilDelete);
            Logger.LOGGER.finest("Scheduled " + lastMirrorChore.logPrefix() + " in " + aMilliSecondsUntilDelete);
            return lastMirror;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Cancels the mirror for the provided jobId. Does nothing if the job is not currently being mirrored.
     * 
     * @param aJobId
     */

    void cancelMirrorForJob(final int aJobId) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            final MirrorFilesChore mirrorChore = this.getMirrorFilesChore(aJobId);
            if (mirrorChore != null) {
                // The chore's own cancel runs before its future is cancelled and its map entries
                // are removed.
                mirrorChore.cancel();
                fChoresToFutureTasks.get(mirrorChore).cancel(false);
                removeMirrorChoreForJob(aJobId);
            } else {
                Logger.LOGGER.finest(logPrefix() + "No mirror is running for " + aJobId);
            }
        } finally {
            fLock.unlock();
            // Stop wasting memory
            fExecutor.purge();
        }

    }

    /**
     * Starts the mirror for the provided job again.
     * 
     * @param aJobFileInfo
     * @return 
     * @throws JobAlreadyMirroredException
     *             if the job is already being mirrored
     */
    MirrorFilesChore resumeMirrorForJob(final MirrorFilesInfo aJobFileInfo) throws JobAlreadyMirroredException {
        fExceptionHandler.checkThreadPool();

        // This applies the same duplicate check as startMirrorForJob, so resuming a job that is
        // still mirrored throws.
        return startMirrorForJob(aJobFileInfo);
    }

    /**
     * Re-schedules the chore to run at the end of the provided delay. It is assumed that the chore can be
     * rescheduled without cancelling the current scheduled task for the chore, however it is the callers
     * responsibility to ensure this.
     * 
     * @param aChore The chore to reschedule
     * @param aMilliOffset The delay in milliseconds before the next run
     */
    /* package */void rescheduleMirrorChore(final MirrorFilesChore aChore, final long aMilliOffset) {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            final FutureTask<Object> future = new FutureTask<Object>(aChore, new Object());
            // The new future replaces the chore's previous map entry, so later cancel calls act on
            // the latest one.
            fChoresToFutureTasks.put(aChore, future);
            fExecutor.schedule(future, aMilliOffset, TimeUnit.MILLISECONDS);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Cancel all file mirrors. This includes one time chores and chores that mirror job files.
     */
    void cancelAllFileMirrorChores() {
        // One-time chores are cancelled first, then mirrors. Each step takes and releases fLock on
        // its own, so another thread can submit between the two steps.
        cancelAllOneTimeChores();
        cancelAllMirrorChores();
    }

    /* Cancel all one time chores */
    private void cancelAllOneTimeChores() {
        fLock.lock();
        try {
            for (final RemoteMachineChore chore : fOneTimeChores) {
                // remove returns the future stored by submitOneTimeChore or scheduleOneTimeChore
                // for this chore.
                fChoresToFutureTasks.remove(chore).cancel(false);
                chore.cancel();
            }
            fOneTimeChores.clear();
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }

    }

    /* Cancel all chores currently mirroring job files */
    private void cancelAllMirrorChores() {
        
        // Not a foreach so we can remove 
        fLock.lock();
        try {
            // Each entry is removed as soon as it is cancelled, so fJobidsMirrored is empty when
            // the loop ends.
            for (final Iterator<Integer> iterator = fJobidsMirrored.keySet().iterator(); iterator.hasNext();) {
                final int jobId = iterator.next();
                final RemoteMachineChore chore = fJobidsMirrored.get(jobId);
                fChoresToFutureTasks.remove(chore).cancel(false);
                chore.cancel();
                iterator.remove();
            }
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }
    }

    /**
     * Remove the files for the job specified by this aJobInfo. If the job is currently being mirrored, then
     * an exception will be thrown.
     * 
     * @param aJobInfo
     * @return 
     * @throws InterruptedException
     * @throws JobAlreadyMirroredCannotRemoveFilesException
     */
    RemoteMachineChore removeFilesForJob(final MirrorFilesInfo aJobInfo) throws InterruptedException,
            JobAlreadyMirroredCannotRemoveFilesException {
        fExceptionHandler.checkThreadPool();
        fLock.lock();
        try {
            // Refused while a mirror is registered, so files are not deleted under an active
            // mirror.
            if (isBeingMirrored(aJobInfo.getJobId())) {
                throw new JobAlreadyMirroredCannotRemoveFilesException(aJobInfo.getJobId());
            }
            final RemoveFilesChore removeFilesChore = new RemoveFilesChore(aJobInfo, fHostname, fParameterMap, this);
            submitOneTimeChore(removeFilesChore);
            return removeFilesChore;
        } finally {
            fLock.unlock();
        }        
        
    }

    /**
     * Executes the provided command on the machine that this fileMirrorControl targets.
     * 
     * @param command
     * @return 
     * @throws InterruptedException
     */
    ExecuteCommandChore executeCommand(final String command) throws InterruptedException {
        fExceptionHandler.checkThreadPool();
        // No job-id check is made because a command is not tied to a job. submitOneTimeChore takes
        // fLock itself.
        final ExecuteCommandChore exeCommandChore = new ExecuteCommandChore(command, fHostname, fParameterMap, this);
        submitOneTimeChore(exeCommandChore);
        return exeCommandChore;
    }

    /**
     * @return the prefix for log messages of this FileMirrorControl
     */
    private String logPrefix() {
        // For example, host "node01" gives the prefix "node01 :".
        return fHostname + " :";
    }         

    /**
     * A small class that keeps track of incoming Exceptions that represent problems in the thread pool. 
     */
    private static class FileMirrorControlUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Synchronized because worker threads add to it while caller threads check it.
         */
        private final List<Throwable> fProblems = Collections.synchronizedList(new ArrayList<Throwable>());

        FileMirrorControlUncaughtExceptionHandler() {
        }

        /**
         * Keeps a track of all incoming exceptions.
         * {@inheritDoc}
         */
        @Override
        public void uncaughtException(final Thread aThread, final Throwable aThrowable) {
            final String logString = "Thread: " + aThread.getName() + ", terminated with " + aThrowable.toString()
                    + ":";
            Logger.LOGGER.log(Level.SEVERE, logString, aThrowable);
            // The list is never cleared, so after one recorded throwable every later
            // checkThreadPool throws.
            fProblems.add(aThrowable);
        }

        /**
         * Checks the thread pool for problems. Problems are any uncaught exceptions that the underlying 
         * ThreadFactory has stored.
         * @throws UncaughtThreadPoolException if problems (uncaughtExceptions) have been encountered by the threadpool
         */
        void checkThreadPool() {
            if (!fProblems.isEmpty()) {
                // The exception keeps this same list, so throwables recorded later also show up
                // when it is printed.
                throw new UncaughtThreadPoolException(fProblems);
            }
        }
    }
    
    
    /**
     * Contains a collection of Throwables that the thread pool experienced (normally these come as a result of some
     * uncaught throwables thrown by the underlying ThreadPool).
     *
     */
    private static class UncaughtThreadPoolException extends RuntimeException {
        private static final String MESSAGE = "ThreadPool observed the following Throwables: ";
        private final List<Throwable> fProblems;

        private UncaughtThreadPoolException(final List<Throwable> aProblems) {
            // The message captures the list's toString at construction. The stored list can grow
            // afterwards.
            super(MESSAGE + aProblems);
            fProblems = aProblems;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void printStackTrace() {
            // Each override prints this trace, the header, and then every recorded throwable's
            // trace to the same destination. The no-arg form uses System.err, like
            // Throwable.printStackTrace().
            super.printStackTrace();
            System.err.println(MESSAGE);
            synchronized (fProblems) {
                for (final Throwable t : fProblems) {
                    t.printStackTrace();
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void printStackTrace(final PrintStream aArg0) {
            super.printStackTrace(aArg0);
            aArg0.println(MESSAGE);
            synchronized (fProblems) {
                for (final Throwable t : fProblems) {
                    t.printStackTrace(aArg0);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void printStackTrace(final PrintWriter aArg0) {
            super.printStackTrace(aArg0);
            aArg0.println(MESSAGE);
            synchronized (fProblems) {
                for (final Throwable t : fProblems) {
                    t.printStackTrace(aArg0);
                }
            }
        }
    }
}
