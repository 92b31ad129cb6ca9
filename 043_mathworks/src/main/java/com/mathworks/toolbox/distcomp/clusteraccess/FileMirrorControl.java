package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.util.DaemonThreadFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>Creates, schedules and cancels the chores run against a single remote
 * host, including the MirrorFilesChores for each job.</p>
 * 
 * <p>All the chores are submitted to a ScheduledThreadPoolExecutor to be run in
 * their own thread. The methods of this class acquire fLock so that only one
 * thread at a time manipulates the chores referenced here.</p>
 * 
 * <p>Calls to lock fLock must be balanced with calls to unlock.</p>
 *
 */
final class FileMirrorControl {
    
    private final String                    fHostname;
    private final ParameterMap              fParameterMap;
    
    /**
     * The scheduler used to execute all the asynchronous tasks  performed by this class
     */
    private final ScheduledThreadPoolExecutor fExecutor;
    
    /**
     * The lock for this class. Guards the chore collections below.
     */
    private final Lock                      fLock = new ReentrantLock();
    
    /**
     * Map between job ids and running chores. Contains mirror chores that
     * are running in an infinite loop. 
     */
    private final Map<Integer, MirrorFilesChore> fJobidsMirrored = 
            new LinkedHashMap<Integer, MirrorFilesChore>();
    /**
     * All one time chores we are running 
     */
    private final Set<RemoteMachineChore>   fOneTimeChores = 
            new LinkedHashSet<RemoteMachineChore>();
    
    /**
     * Map between each chore and its FutureTask. Used to 
     * cancel scheduled tasks.
     */
    private final Map<RemoteMachineChore, FutureTask<Object> > fChoresToFutureTasks = 
            new LinkedHashMap<RemoteMachineChore, FutureTask<Object> >();
    
    FileMirrorControl(String hostname, ParameterMap parameters) {
        fHostname = hostname;
        fParameterMap = parameters;
        // With one core thread, the chores for this host run one at a time: submitted ones in
        // order, scheduled ones as their delays expire.
        fExecutor = new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory());
    }
    
    // ---------------------- Chore scheduler methods -----------------------------
    
    RemoteMachineChore sendAndMirrorJobFiles(MirrorFilesInfo mifi) 
        throws InterruptedException, JobAlreadyMirroredException, CouldNotSendJobFilesException, CouldNotConnectException {
        try {
            fLock.lock();
            // A job may have only one running mirror, so uploading files for a job that is being
            // mirrored is refused.
            if(isBeingMirrored(mifi.getJobId())) {
                throw new JobAlreadyMirroredException(mifi.getJobId());
            }
            
            final UploadFilesChore ufc = new UploadFilesChore(mifi, fHostname, 
                                                fParameterMap, this);
            
            submitOneTimeChore(ufc);
            return ufc;
        } finally {
            fLock.unlock();
        }
    }
    
    /*
     * Returns whether the job with the given job id is currently being mirrored.
     */
    boolean isBeingMirrored(int mirrorId) {
        // fLock is reentrant, so callers that already hold it can call this method.
        try {
            fLock.lock();
            return fJobidsMirrored.containsKey(mirrorId);
        } finally {
            fLock.unlock();
        }
    }
    
    /*
     * Schedule a one time chore for execution
     */
    private void submitOneTimeChore(RemoteMachineChore chore) {
       try {
           fLock.lock();
           // The task's result object is only a placeholder; the task is kept as the handle used
           // to cancel the chore.
           final FutureTask<Object> task = new FutureTask<Object>(chore, new Object());
           // The chore is registered before submission while fLock is held. A completion callback
           // therefore blocks until registration is done.
           fOneTimeChores.add(chore);
           fChoresToFutureTasks.put(chore, task);
           fExecutor.submit(task);
       } finally {
           fLock.unlock();
       }
    }
    
    /*
     * Schedule a one time chore for execution after a given delay
     */
    private void scheduleOneTimeChore(RemoteMachineChore chore, long waitTimeInMillis) {
        try {
            fLock.lock();
            final FutureTask<Object> task = new FutureTask<Object>(chore, new Object());
            fOneTimeChores.add(chore);
            fChoresToFutureTasks.put(chore, task);
            fExecutor.schedule(task, waitTimeInMillis, TimeUnit.MILLISECONDS);
        } finally {
            fLock.unlock();
        }
    }
    
    
    
    
    /*
     * Called by the one time chore when it has finished
     */
    void oneTimeChoreCompleted(RemoteMachineChore chore) {
        // Removing a chore that is not present does nothing, so a repeated or late call is
        // harmless.
        try {
            fLock.lock();
            fOneTimeChores.remove(chore);
            fChoresToFutureTasks.remove(chore);
        } finally {
            fLock.unlock();
        }
    }
    
    
    private void submitMirrorFilesChore(int jobId, MirrorFilesChore chore) {
        try {
            fLock.lock();
            final FutureTask<Object> task = new FutureTask<Object>(chore, new Object());
            fJobidsMirrored.put(jobId, chore);
            fChoresToFutureTasks.put(chore, task);
            fExecutor.submit(task);
        } finally {
            fLock.unlock();
        }
    }
    
    
    /**
     * Return the chore for a given job id
     */
    MirrorFilesChore getMirrorFilesChore(int jobId) {
        try {
            fLock.lock();
            return fJobidsMirrored.get(jobId);
        } finally {
            fLock.unlock();
        }
    }
    
    private MirrorFilesChore removeMirrorChoreForJob(int jobId) {
        try {
            fLock.lock();
            // Returns null when no mirror exists for the job. Removing that null key from the task
            // map then changes nothing.
            final MirrorFilesChore chore = fJobidsMirrored.remove(jobId);
            fChoresToFutureTasks.remove(chore);
            return chore;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * {@link MirrorFilesChore} is created and started. The chore is then
     * returned
     * 
     * @return MirrorFilesChore - the started mirror chore
     * @throws JobAlreadyMirroredException - job already being mirrored
     * @throws CouldNotConnectException - couldn't connect to remote machine 
     *                            to start mirror
     */
    MirrorFilesChore startMirrorForJob(MirrorFilesInfo mifi) throws JobAlreadyMirroredException, CouldNotConnectException {
        try {
            fLock.lock();
            if(isBeingMirrored(mifi.getJobId())) {
                throw new JobAlreadyMirroredException(mifi.getJobId());
            }
            final MirrorFilesChore mfc = new MirrorFilesChore(mifi, fHostname, fParameterMap, 
                                                    this);
            submitMirrorFilesChore(mifi.getJobId(), mfc);
            return mfc;
        } finally {
            fLock.unlock();
        }
    }
    
    /** 
     * Create a LastMirrorChore for the given {@link MirrorFilesInfo}. Look for a
     * a running mirror chore and use it to create its {@link LastMirrorFilesChore}.
     */
    LastMirrorFilesChore createLastMirrorForJob(MirrorFilesInfo mifi) {
        try {
            fLock.lock();
            final LastMirrorFilesChore lastMfc;
            // A running mirror creates the last-mirror chore itself; otherwise a new one is built
            // from mifi.
            final MirrorFilesChore mfc = getMirrorFilesChore(mifi.getJobId());
            if(mfc != null) {
                lastMfc = mfc.createLastFileMirrorChore();
            } else {
                lastMfc = new LastMirrorFilesChore(mifi, fHostname, fParameterMap, this);
            }
            return lastMfc;
        } finally {
            fLock.unlock();
        }
    }
    
    void stopMirrorBeforeLastMirror(MirrorFilesInfo mifi) {
        try {
            fLock.lock();
            final MirrorFilesChore mfc = getMirrorFilesChore(mifi.getJobId());
            if(mfc != null) {
                // cancel(false) below does not interrupt a chore that is already running; stop()
                // is the signal to the chore itself.
                mfc.stop();
                final FutureTask<Object> task = fChoresToFutureTasks.get(mfc);
                task.cancel(false);
                removeMirrorChoreForJob(mifi.getJobId());
            }
        } finally {
            fLock.unlock();
            // The purge runs after unlocking and drops cancelled tasks from the executor queue.
            fExecutor.purge();
        }
    }
    
    /**
     * {@link LastMirrorFilesChore} is created. If there is a running chore, then 
     * it is stopped before continuing. The last mirror chore is returned.
     * 
     * @throws CouldNotConnectException  - Couldn't connect to remote machine
     * @throws InterruptedException - Thread interrupted while being killed
     */
    LastMirrorFilesChore doLastMirrorForJob(MirrorFilesInfo mifi) 
    throws InterruptedException, CouldNotConnectException {
        try {
            fLock.lock();
            
            // The last-mirror chore must be created before the running mirror is removed, because
            // creation looks up that running chore.
            final LastMirrorFilesChore lastMfc = createLastMirrorForJob(mifi);
            stopMirrorBeforeLastMirror(mifi);
            // The last mirror is submitted only after the mirror entry is removed, so the job no
            // longer counts as being mirrored.
            submitOneTimeChore(lastMfc);
            return lastMfc;
        } finally {
            fLock.unlock();
        }
    }
    
    LastMirrorFilesChore stopMirroringJobGracefully(MirrorFilesInfo mifi, long waitTimeInMillis) {
        try {
            fLock.lock();
            final LastMirrorFilesChore lastMirrorChore = createLastMirrorForJob(mifi);
            submitOneTimeChore(lastMirrorChore);
            
            final LastMirrorAndRemoveChore removeChore = 
                new LastMirrorAndRemoveChore(mifi, fHostname, fParameterMap, this);
            // The removal runs after waitTimeInMillis. The last mirror submitted above is queued
            // ahead of it.
            scheduleOneTimeChore(removeChore, waitTimeInMillis);
            Logger.LOGGER.finest("Scheduled " + removeChore.logPrefix() + " in " + waitTimeInMillis);
            return lastMirrorChore;
            
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Cancel the given chore if it exists. Do nothing otherwise.
     */
    void cancelMirrorForJob(int jobId) {
        try {
            fLock.lock();
            final MirrorFilesChore mfc = getMirrorFilesChore(jobId);
            if(mfc != null) {
                mfc.cancel();
                final FutureTask<Object> task = fChoresToFutureTasks.get(mfc);
                task.cancel(false);
                removeMirrorChoreForJob(jobId);
            } else {
                Logger.LOGGER.finest(logPrefix() + "No mirror is running for " + jobId);
            }
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }
    }
    
    /**
     * Resume the mirror for the given job. A {@link MirrorFilesChore} is created
     * and run 
     * 
     * @throws JobAlreadyMirroredException
     * @throws CouldNotConnectException
     */
    MirrorFilesChore resumeMirrorForJob(MirrorFilesInfo mifi) 
        throws JobAlreadyMirroredException, CouldNotConnectException {
        final MirrorFilesChore mfc = startMirrorForJob(mifi);
        return mfc;
    }
    
    /*
     * Called by the mirror chore 
     */
    void rescheduleMirrorChore(MirrorFilesChore chore, long delay) {
        try {
            fLock.lock();
            final FutureTask<Object> task = new FutureTask<Object>(chore, new Object());
            fChoresToFutureTasks.put(chore, task);
            fExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
        } finally {
            fLock.unlock();
        }
    }
    
    void cancelAllFileMirrorChores() {
        // Cancels one-time chores first, then mirror chores; each step takes fLock separately.
        cancelAllOneTimeChores();
        cancelAllMirrorChores();
    }
    
    private void cancelAllOneTimeChores() {
        try {
            fLock.lock();
            for(final RemoteMachineChore otc : fOneTimeChores) {
                final FutureTask<Object> task = fChoresToFutureTasks.remove(otc);
                task.cancel(false);
                otc.cancel();
            }
            fOneTimeChores.clear();
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }
    }
    
    private void cancelAllMirrorChores() {
        try {
            fLock.lock();
            for(final Iterator<Integer> iter = fJobidsMirrored.keySet().iterator(); 
                iter.hasNext(); ) {
                final int jobId = iter.next();
                final MirrorFilesChore mfc = fJobidsMirrored.get(jobId);
                final FutureTask<Object> task = fChoresToFutureTasks.remove(mfc);
                task.cancel(false);
                mfc.cancel();
                // Removing through the iterator lets the map shrink during the loop without a
                // ConcurrentModificationException.
                iter.remove();
            }
        } finally {
            fLock.unlock();
            fExecutor.purge();
        }
    }
    
    // ----------------------------- Handle Remove Files Requests -----------------------------
    
    RemoteMachineChore removeFilesForJob(MirrorFilesInfo mifi)
        throws InterruptedException, JobAlreadyMirroredException
                        , CouldNotConnectException {
        try {
            fLock.lock();
            if(isBeingMirrored(mifi.getJobId())) {
                throw new JobAlreadyMirroredException(mifi.getJobId());
            }
            final RemoveFilesChore rfc = new RemoveFilesChore(mifi, fHostname, 
                    fParameterMap, this);
            
            submitOneTimeChore(rfc);
            return rfc;
        } finally {
            fLock.unlock();
        }
    }
    
   // ---------------------------- Handle Arbitrary Commands ----------
    
    
    ExecuteCommandChore executeCommand(String command) throws InterruptedException, CouldNotConnectException {
        // No mirror check is made here; fLock is taken only inside submitOneTimeChore.
        final ExecuteCommandChore ecc = 
            new ExecuteCommandChore(command, fHostname, fParameterMap, this);
        submitOneTimeChore(ecc);
        return ecc;
    }
    
    private String logPrefix() {
        return fHostname + " :";
    }
}
