package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.service.ServerExporter;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.NodeLocationMessage;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.jini.id.Uuid;

/**
 * WorkerPool keeps track of the workers and their status.
 * <p> It exports itself as a
 * {@link com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration} service.
 */
public class WorkerPool extends DistcompUnique implements WorkerRegistration
{
	/** The singleton instance of this class. */
	private static WorkerPool sWorkerPool = null;

    /**
     * Picks whether cancelTask asks rerunOrCancel to update the job manager cache; every call in
     * this class passes NO.
     */
    private enum SendMessage {NO, YES}

    /**
     * cancelTask appends the worker's location on a new line after each of these messages before
     * recording it on the task.
     */
    private static final String WORKER_BECAME_IDLE_MESSAGE =
        "The worker working on this task re-registered with the job manager as an Idle worker.\n" +
        "This indicates that the worker crashed during execution or had problems submitting its results.";

    private static final String CONTACT_LOST_MESSAGE =
        "The task was cancelled because the job manager lost contact with the worker. This may have been\n" +
        "caused by a network failure, a crash of the worker process, a crash of the worker computer,\n" +
        "or the worker being stopped during execution.";

    private static final String WORKER_WAS_REMOVED =
        "The task was cancelled because its worker has been removed from the cluster (it has either been\n" +
        "stopped or destroyed).";

    /**
     * Min number of threads to be used for Worker task cancellation requests that are sent on remote workers.
     */
    private static final int MIN_CANCELLER_THREADS = 1;

    /**
     * Max number of threads to be used for Worker task cancellation requests that are sent on remote workers.
     */
    private static final int MAX_CANCELLER_THREADS = 5;

    /**
     * Keep alive time in milliseconds for all worker task cancellation working threads.
     */
    private static final long KEEP_ALIVE_TIME_MILLIS = 200;

    /**
     * List of workers that are not currently busy. The values of this Map are of type  {@link IdleWorkerReg}. The key
     * of this map is the workers uuid
     *
     * Should be accessed only from synchronized methods or blocks.
     */
    private HashMap<Uuid, IdleWorkerReg> fIdleWorkers = new HashMap<Uuid, IdleWorkerReg>();

    /**
     * List of workers that are currently busy. The values of this Map are of type  {@link BusyWorkerReg}. The key
     * of this map is the workers uuid. 
     *
     * Should be accessed only from synchronized methods or blocks.
     */
    private HashMap<Uuid, BusyWorkerReg> fBusyWorkers = new HashMap<Uuid, BusyWorkerReg>();

    /**
     * The interval in milliseconds at which workers re-register with the job manager.
     */
    private long fRenewalIntervalMillis;

    /**
     * The timeout value for all registered items.
     */
    private long fTimeoutMillis;

    /**
     * Work unit storage.
     */
    private StorageCache fStorage;

    /**
     * The stub reference for this remote object.
     */
    private WorkerRegistration fStub;

    /**
     * When true, the console messages for worker registration and lost contact are not printed.
     */
    private boolean fUnitTesting;

    /**
     * The IDs of the workers to which a task is being dispatched. An entry is
     * removed by {@link #taskDispatchSucceeded} or {@link #taskDispatchFailed}.
     */
    private Vector<Uuid> fDispatchInProgressWorkerIDs = new Vector<Uuid>();

    /**
     * An executor used to run task cancellation requests on workers.
     */
    private ThreadPoolExecutor fWorkerTaskCanceller;

    /**
     * Provides the current time.
     */
    private TimeProvider fTimeProvider = new SystemTimeProvider();

    /**
     * The timeout checked can be terminated from within unit tests by invoking the terminate()method.
     */
    private static final class WorkerTimeoutChecker extends Thread
    {
        /**
         * One checker per JVM. Only stopWorkerTimeoutChecker clears it.
         */
        private static WorkerTimeoutChecker sWorkerTimeoutChecker;

        private WorkerPool iWorkerPool;

        /**
         * Read and written only while holding the pool's monitor, which makes the change visible
         * to the checker thread.
         */
        private boolean iTerminateForUnitTests = false;

        private WorkerTimeoutChecker(WorkerPool workerPool)
        {
            iWorkerPool = workerPool;
        }

        private static void startWorkerTimeoutChecker(WorkerPool workerPool)
        {
            // A second start call, even for another pool, is ignored while a checker exists, so
            // the running thread keeps using the first pool.
            if (sWorkerTimeoutChecker == null)
            {
                sWorkerTimeoutChecker = new WorkerTimeoutChecker(workerPool);
                sWorkerTimeoutChecker.start();
            }
        }

        /*
        * This method is only used from unit tests.
        */
        private static void stopWorkerTimeoutChecker()
        {
            // Requires a started checker. With none, the field is null and this throws
            // NullPointerException.
            sWorkerTimeoutChecker.terminate();
            try
            {
                sWorkerTimeoutChecker.join();
            }
            catch (InterruptedException ie)
            {
                // just move on, the worker timeout checker thread will exit whenever it realizes it has been terminated
            }
            sWorkerTimeoutChecker = null;
        }

        /**
         * Each pass drops expired registrations under the pool lock. It cancels their tasks only
         * after releasing the lock, so storage reads and remote calls never block registrations.
         */
        public void run()
        {
            while (true)
            {
                // The wait is capped at the full timeout even when both maps are empty, so the
                // loop wakes at least that often.
                long timeoutOfNextRegistration = iWorkerPool.fTimeoutMillis;
                Vector<WorkerTaskInfo> expiredBusyWorkers = new Vector<WorkerTaskInfo>();
                synchronized (iWorkerPool)
                {
                    if (iTerminateForUnitTests)
                    {
                        return;
                    }

                    long now = iWorkerPool.getTimeProvider().currentTimeMillis();
                    long expiredIdleWorkersTimeout = removeExpiredRegistrations(now, iWorkerPool.fIdleWorkers.values(), expiredBusyWorkers);
                    long expiredBusyWorkersTimeout = removeExpiredRegistrations(now, iWorkerPool.fBusyWorkers.values(), expiredBusyWorkers);
                    timeoutOfNextRegistration = Math.min(timeoutOfNextRegistration,
                            Math.min(expiredIdleWorkersTimeout, expiredBusyWorkersTimeout));

                    // When busy workers have expired, the thread skips the wait, cancels them, and
                    // loops straight back; the next pass recomputes the wait.
                    if (expiredBusyWorkers.size() == 0)
                    {
                        try
                        {
                            // Sleeps until the earliest registration can expire. terminate() or
                            // any other notify on the pool wakes it early.
                            iWorkerPool.wait(timeoutOfNextRegistration);
                        }
                        catch (InterruptedException ie)
                        {
                            // just continue...
                        }
                    }
                }

                // This runs outside the lock: cancelTask reads and rewrites task storage, and the
                // cancellation request is a remote call.
                for (WorkerTaskInfo expiredBusyWorker : expiredBusyWorkers)
                {
                    iWorkerPool.cancelTask(expiredBusyWorker, CONTACT_LOST_MESSAGE, SendMessage.NO);
                    // Each expired worker gets its own thread, so a worker that does not answer
                    // does not hold up the others.
                    new Thread(new WorkerTaskCancellation(expiredBusyWorker)).start();
                }
            }
        }

        /*
        * This method is only used from unit tests.
        */
        private void terminate()
        {
            synchronized (iWorkerPool)
            {
                // The flag is set under the monitor the checker waits on, and then notify is
                // called, so the checker sees it on its next check.
                iTerminateForUnitTests = true;
                iWorkerPool.notify();
            }
        }

        /*
         * This method needs to be called with a synchronized reference on the WorkerPool
         */
        private long removeExpiredRegistrations(long now, Collection registrations, Vector<WorkerTaskInfo> expiredBusyWorkers)
        {
            // Starting at the full timeout bounds the returned wait when no registration is live.
            long timeout = iWorkerPool.fTimeoutMillis;
            Iterator it = registrations.iterator();
            while (it.hasNext())
            {
                Object o = null;
                WorkerReg workerReg = null;
                // Exceptions from the iterator skip that entry instead of ending the scan.
                try
                {
                    workerReg = (WorkerReg) it.next();
                }
                catch (NoSuchElementException nsee)
                {
                    continue;
                }
                if (workerReg.isExpired(now))
                {
                    try
                    {
                        // The task info is taken before removal. An expired idle registration only
                        // drops the worker.
                        if (workerReg instanceof BusyWorkerReg)
                        {
                            expiredBusyWorkers.add(((BusyWorkerReg) workerReg).getWorkerTaskInfo());
                        }

                        // Removing through the values iterator deletes the entry from the
                        // underlying map.
                        it.remove();
                        iWorkerPool.printLostContactWithWorkerMessage(workerReg.getWorker());
                    }
                    catch (IllegalStateException ise)
                    {
                        continue;
                    }
                    catch (UnsupportedOperationException uoe)
                    {
                        continue;
                    }
                }
                else
                {
                    // Time left before this registration expires, floored at 1 ms because wait(0)
                    // would block with no timeout. Example: renewed at 1000 with timeout 12000 and
                    // now 5000 gives 8000.
                    timeout = Math.min(timeout, Math.max(workerReg.iTimeLastRenewed + iWorkerPool.fTimeoutMillis - now, 1));
                }
            }
            return timeout;
        }
    }

    /**
     * Constructs and initializes the singleton instance of this class.
     * @throws ExportException 
     */
    static void create(long timeoutMillis,
            long renewalIntervalMillis,
            StorageCache storage,
            Uuid[] registeredTasks,
            boolean unitTesting) throws ExportException
    {
        // Checked only with assertions enabled; otherwise a second call replaces the singleton.
        assert sWorkerPool == null : "Worker Pool singleton cannot be created twice.";
        WorkerPool workerPool = new WorkerPool(timeoutMillis, renewalIntervalMillis, storage, registeredTasks, unitTesting);
        // The singleton is published only after init has exported the service. If export throws,
        // instance() keeps returning null.
        workerPool.init();
        sWorkerPool = workerPool;
    }

    /**
     * Terminates the singleton instance of this class.
     */
    static void destroy()
    {
        assert (sWorkerPool != null) : "Cannot destroy uninitialized singleton.";
        // Shutdown lets cancellation requests already queued run but rejects new ones.
        sWorkerPool.fWorkerTaskCanceller.shutdown();
        WorkerTimeoutChecker.stopWorkerTimeoutChecker();
        sWorkerPool = null;
    }

    /**
     * Gets the singleton instance of this class.
     * @return the singleton instance of this class.
     */
    public static WorkerPool instance()
    {
        return sWorkerPool;
    }

    WorkerRegistration getStub()
    {
        return fStub;
    }

    /**
     * Method that will return the time provider. 
     */    
    private TimeProvider getTimeProvider()
    {
        return fTimeProvider;
    }

    /**
     * Method used by unit tests to set the time provider.
     */    
    public void setTimeProvider(TimeProvider timeProvider)
    {
        // Existing registrations keep the timestamps they already have; only later registrations
        // and the checker's clock readings use the new provider.
        fTimeProvider = timeProvider;
    }

    public double registerAsIdle(Worker worker) throws RemoteException
    {
        WorkerProxy workerProxy = (WorkerProxy)worker;
        Uuid uuid = workerProxy.getID();
        WorkerTaskInfo expiredWorkerTaskInfo = null;
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Idle registration received " + " from worker " + workerProxy.getName() + " on computer " + workerProxy.getHostName());
        synchronized (this)
        {
          // A worker is announced only when it is in neither map. Idle renewals and busy-to-idle
          // moves print nothing.
          if (! fIdleWorkers.containsKey(uuid) && ! fBusyWorkers.containsKey(uuid))
          {
             printWorkerRegistrationMessage(workerProxy);
          }
          // A busy worker that reports idle has abandoned its task. The task is cancelled only if
          // the registration still holds a valid job and task.
          if (fBusyWorkers.containsKey(uuid))
          {
             // This code is invoked if the worker that was running a task crashed and refused to give the results and be taken back to an idle state
             BusyWorkerReg expiredWorkerReg = fBusyWorkers.remove(uuid);
             expiredWorkerTaskInfo = expiredWorkerReg.areJobAndTaskValid() ? expiredWorkerReg.getWorkerTaskInfo() : null;
          }
          IdleWorkerReg idleWorkerReg = new IdleWorkerReg(workerProxy);
          // Replacing the entry stamps a new renewal time, which is how idle registrations keep a
          // worker from expiring.
          fIdleWorkers.put(uuid, idleWorkerReg);
        }
        if (expiredWorkerTaskInfo != null)
        {
            // Runs after the lock is released because it reads and updates task storage.
            cancelTask(expiredWorkerTaskInfo, WORKER_BECAME_IDLE_MESSAGE, SendMessage.NO);
        }
        // Runs on every idle registration, renewals included.
        JobRunner.instance().workerIsIdle();

        // Tell worker when to re-register
        return fRenewalIntervalMillis;
    }

    public double registerAsBusy(WorkerTaskInfo workerTaskInfo) throws RemoteException
    {
        WorkerProxy workerProxy = (WorkerProxy)workerTaskInfo.getWorker();
        Uuid uuid = workerProxy.getID();
        boolean renewedRegistration = false;
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Busy registration received " + " from worker " + workerProxy.getName() + " on computer " + workerProxy.getHostName());
        synchronized (this)
        {
            // The idle registration is not renewed by a busy report, so its timestamp stays
            // unchanged.
            if (fIdleWorkers.containsKey(uuid))
            {
                 // Nothing to do as there was no task running on that worker
            return fRenewalIntervalMillis;
            }
            // Only workers already tracked as busy are renewed. A worker in neither map falls
            // through and is always sent a cancellation.
            if (fBusyWorkers.containsKey(uuid)) // Well lets renew the registration
            {
                // The new registration stamps the current time and takes the job and task the
                // worker reports.
                BusyWorkerReg busyWorkerReg = new BusyWorkerReg(workerTaskInfo);
                fBusyWorkers.put(uuid, busyWorkerReg);
                renewedRegistration = true;
            }
        }
        // A renewed worker keeps its task unless the task is missing from storage or reports state
        // 3.
        if(renewedRegistration)
        {
            try
            {
                TaskImpl taskImpl = (TaskImpl) fStorage.readWorkUnit(workerTaskInfo.getTaskID());
                // Leave the task alone unless it is in state 3
                if(taskImpl.getState() != 3)
                {
                    return fRenewalIntervalMillis; // Do nothing
                }
            }
            catch (WorkUnitNotFoundException e)
            {
                // Cancel the task
            }
        }
        // Looks like we need to cancel the task
        cancelTaskOnWorker(workerTaskInfo);
        // Tell worker when to re-register
        return fRenewalIntervalMillis;
    }



    /**
     * Sends a cancellation request for the supplied {@link WorkerTaskInfo} to the corresponding worker
     * on a separate thread.
     * @param workerTaskInfo
     */
    public void cancelTaskOnWorker(WorkerTaskInfo workerTaskInfo)
    {
        // Checked only with -ea. The call just queues the request and returns, so callers may hold
        // the pool lock; after destroy() the executor rejects it with RejectedExecutionException.
        assert workerTaskInfo != null : "info was null";
        // Dispatch - if a RemoteException occurs during cancellation of the task on the worker, log it.
        this.fWorkerTaskCanceller.execute(new WorkerTaskCancellation(workerTaskInfo));
    }

    /**
     * Gets the number of workers currently doing work.
     * @return the number of workers currently doing work.
     */
    synchronized int getNumBusyWorkers()
    {
        return fBusyWorkers.size();
    }

    /**
     * Gets the workers currently doing work. Returns an array of worker references
     * sorted by worker name.
     * @return the workers currently doing work.
     */
    synchronized Worker[] getBusyWorkers()
    {
        return getWorkerArray(fBusyWorkers);
    }

    /**
     * Gets the number of workers currently idle.
     * @return the number of workers currently idle.
     */
    synchronized int getNumIdleWorkers()
    {
        return fIdleWorkers.size();
    }

    /**
     * Gets the workers currently idle. Returns an array of worker references
     * sorted by worker name.
     * @return the workers currently idle.
     */
    synchronized Worker[] getIdleWorkers()
    {
        return getWorkerArray(fIdleWorkers);
    }

    /**
     * Gets the workers currently idle and the workers currently doing work as two separate arrays. The array of
     * idle workers is at position 0, the array of busy workers is at position 1.
     * @return the workers currently doing work and idle as two separate arrays
     */
    synchronized Worker[][] getIdleAndBusyWorkers()
    {
        // Both snapshots are taken under one hold of the reentrant lock, so no worker can move
        // between the maps in between.
        Worker[] idleWorkersArray = getIdleWorkers();
        Worker[] busyWorkersArray = getBusyWorkers();
        return new Worker[][] {idleWorkersArray, busyWorkersArray};
    }

    /**
     * Gets the number of workers currently doing work for a particular job.
     * @return the number of workers currently doing work for a particular job.
     */
    synchronized int getNumBusyWorkersForJob(Uuid jobID)
    {
        int numBusyWorkersForJob = 0;
        Iterator iterator = fBusyWorkers.values().iterator();
        while(iterator.hasNext())
        {
            BusyWorkerReg busyWorkerReg = (BusyWorkerReg) iterator.next();
            if(busyWorkerReg.getJobID().equals(jobID))
            {
                ++numBusyWorkersForJob;
            }
        }
        return numBusyWorkersForJob;
    }

    /**
     * Gets all of the workers from the busy and idle pool. Returns an array of worker references
     * sorted by worker name.
     */
    synchronized Worker[] getAllWorkersOrderedByName()
    {
        WorkerProxy idleWorkers[] = getWorkerArray(fIdleWorkers);
        WorkerProxy busyWorkers[] = getWorkerArray(fBusyWorkers);

        // A worker ID is never in both maps, so each worker appears once. The two sorted halves
        // interleave by name, which is why the array is sorted again.
        WorkerProxy[] combinedWorkers = new WorkerProxy[idleWorkers.length +  busyWorkers.length];
        System.arraycopy(idleWorkers, 0, combinedWorkers, 0, idleWorkers.length);
        System.arraycopy(busyWorkers, 0, combinedWorkers, idleWorkers.length, busyWorkers.length);
        Arrays.sort(combinedWorkers, new NameComparator());
        return combinedWorkers;
    }

    //------------------------------------------------------------------------
    // JobRunner registration methods
    //------------------------------------------------------------------------

    /**
     * Reserve a worker in anticipation of dispatching a task. If the worker is
     * currently registered as idle, keep track of it since it is going to be
     * dispatched to.
     * @param workerID the worker to check and reserve.
     * @return the worker we have reserved if it is idle, otherwise null.
     */
    synchronized Worker taskDispatchBegun(Uuid workerID)
    {
        Worker reservedWorker = null;
        // Only an idle worker can be reserved. It stays in the idle map during dispatch and still
        // counts as idle meanwhile.
        if(fIdleWorkers.containsKey(workerID))
        {
            // Reserve the worker as dispatch is going to start
            IdleWorkerReg workerReg = (fIdleWorkers.get(workerID));
            reservedWorker = workerReg.getWorker();
            // Vector allows duplicates. Each success or failure call removes only one occurrence.
            fDispatchInProgressWorkerIDs.add(workerID);
        }
        return reservedWorker;
    }

    /**
     * Called when a task dispatch to a worker has failed. Removes the worker
     * from the idle workers and clears the held worker.
     */
    synchronized void taskDispatchFailed(Uuid workerID)
    {
        // The worker is dropped rather than kept idle; its next idle registration adds it back.
        if(fIdleWorkers.containsKey(workerID))
        {
            // Remove the worker from the list since we could not write to the worker
            IdleWorkerReg workerReg = (fIdleWorkers.get(workerID));
            printLostContactWithWorkerMessage(workerReg.getWorker());
            fIdleWorkers.remove(workerID);
        }
        if(fDispatchInProgressWorkerIDs.contains(workerID))
        {
            fDispatchInProgressWorkerIDs.remove(workerID);
        }      
    }

    /**
     * Handles a failed dispatch of an abnormally finished task in the same way as a
     * successful dispatch.
     * @param workerID
     * @param jobAndTask
     */
    synchronized void taskDispatchFailedForAbnormallyFinishedTask(Uuid workerID, JobAndTaskIdentifier jobAndTask)
    {
        // The worker is therefore recorded as busy with the task even though dispatch failed.
        taskDispatchSucceeded(workerID, jobAndTask);
    }

    /**
     * Called when a task dispatch to a worker has succeeded. Clears the held
     * worker and, if the worker is still registered as idle, registers it as
     * busy with the given job and task.
     * @param workerID
     * @param jobAndTask
     */
    synchronized void taskDispatchSucceeded(Uuid workerID,
            JobAndTaskIdentifier jobAndTask)
    {
        // Does nothing without a prior taskDispatchBegun. If the worker left the idle map during
        // dispatch through failure, expiry or removal, it is not recorded as busy.
        if(fDispatchInProgressWorkerIDs.contains(workerID))
        {
            fDispatchInProgressWorkerIDs.remove(workerID);
            if(fIdleWorkers.containsKey(workerID)) // Lets add it to busy workers and remove from idle worker
            {
                // The busy registration starts a fresh renewal period.
                IdleWorkerReg idleWorkerReg = fIdleWorkers.remove(workerID);
                WorkerTaskInfo workerTaskInfo = new WorkerTaskInfo(idleWorkerReg.getWorker(), jobAndTask);
                BusyWorkerReg busyWorkerReg = new BusyWorkerReg(workerTaskInfo);
                fBusyWorkers.put(workerID, busyWorkerReg);
            }   
        }
    }

    /**
     * Removal does not bar the worker; its next idle registration adds it back as a new worker.
     */
    void removeWorker(Uuid workerID)
    {
        WorkerTaskInfo expiredWorkerTaskInfo = null;
        synchronized (this)
        {
            IdleWorkerReg idleWorkerReg = fIdleWorkers.remove(workerID);
            if (idleWorkerReg != null)
            {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing idle worker " + idleWorkerReg.getWorker().getName() + " from worker pool.");
            }
            BusyWorkerReg busyWorkerReg = fBusyWorkers.remove(workerID);
            if (busyWorkerReg != null)
            {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing busy worker " + busyWorkerReg.getWorker().getName() + " from worker pool.");
                // As in registerAsIdle, only a registration whose job and task are still valid has
                // its task cancelled.
                expiredWorkerTaskInfo = busyWorkerReg.areJobAndTaskValid() ? busyWorkerReg.getWorkerTaskInfo() : null;
            }
        }
        if (expiredWorkerTaskInfo != null)
        {
            // Runs outside the lock because it reads and updates task storage.
            cancelTask(expiredWorkerTaskInfo, WORKER_WAS_REMOVED, SendMessage.NO);
        }
    }

    /**
     * Invalidates the job and task held by the busy registration of the task's worker.
     *
     * This method will also cancel the task on the worker
     **/
    public synchronized void removeTaskFromWorker(WorkerTaskInfo workerTaskInfo)
    {
        Uuid uuid = ((WorkerProxy)workerTaskInfo.getWorker()).getID();
        BusyWorkerReg busyWorkerReg = fBusyWorkers.get(uuid);
        // The registration stays in the busy map and still counts toward busy totals; only its job
        // and task are replaced.
        if(busyWorkerReg!=null)
        {
            // Just invalidate this reg by removing the job and task
            busyWorkerReg.invalidateJobAndTask();
            // We need to cancel task on worker
            cancelTaskOnWorker(workerTaskInfo);
        }
    }

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------

    /**
     * Constructs this WorkerPool with the timeout interval for workers.
     *
     * @param timeoutMillis allowable delay between worker registrations
     * @param renewalIntervalMillis time that the worker should wait between registrations (the smaller of this and timeoutMillis is used)
     * @param workStorage work unit storage
     * @param registeredTasks tasks that were being worked on at last shutdown/crash
     */
    private WorkerPool(long timeoutMillis, long renewalIntervalMillis, StorageCache workStorage, Uuid[] registeredTasks, boolean unitTesting)
    {
        fUnitTesting = unitTesting;

        // Extend the timeout period by 20%
        fTimeoutMillis = (long)(1.2 * timeoutMillis);
        // Uses the unextended timeout, so workers renew within it while expiry allows 20% more.
        // Example: timeout 10000 and renewal 15000 give renewal 10000 and expiry 12000.
        fRenewalIntervalMillis = Math.min(renewalIntervalMillis, timeoutMillis);
        fStorage = workStorage;
        // Register the busy workers of the recovered tasks
        registerBusyWorkersAfterRecovery(registeredTasks);
    }
    /**
     * Set up service: task canceller, timeout checker and export.
     */
    private void init() throws ExportException
    {

        // The queue is unbounded, so execute rejects nothing until shutdown.
        fWorkerTaskCanceller = new ThreadPoolExecutor(
                MIN_CANCELLER_THREADS,
                MAX_CANCELLER_THREADS,
                KEEP_ALIVE_TIME_MILLIS,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        // Started after the constructor has recovered busy registrations, so those are checked
        // from the first pass.
        WorkerTimeoutChecker.startWorkerTimeoutChecker(this);
        
        // Prime us for RMI - will throw ExportException if a problem
        exportWorkerRegistration();
    }

    //------------------------------------------------------------------------
    // Implementation methods
    //------------------------------------------------------------------------

    /**
     * Converts a map containing worker references to an array of WorkerProxy.
     */
    private WorkerProxy[] getWorkerArray(HashMap workerRegHashMap)
    {
        // Accepts either map; values may be idle or busy registrations.
        Collection workerRegCollection = workerRegHashMap.values();
        WorkerProxy workerArray[]= new WorkerProxy[workerRegCollection.size()];
        Iterator iterator = workerRegCollection.iterator();
        int count = 0;
        while(iterator.hasNext())
        {
            WorkerReg workerReg = (WorkerReg)iterator.next();
            workerArray[count++] = workerReg.getWorker();
        }
        // Case-insensitive by name. Arrays.sort on objects is stable, so workers with equal names
        // keep map iteration order.
        Arrays.sort(workerArray, new NameComparator());
        return workerArray;
    }

    /**
     * Print the worker registration message
     */
    private void printWorkerRegistrationMessage(WorkerProxy worker)
    {
        if (!fUnitTesting)
        {
            System.out.println("\nWORKER REGISTERED WITH JOB MANAGER:\n" + NodeLocationMessage.workerLocationMessage(worker) + "\n");
        }
    }

    private void printLostContactWithWorkerMessage(WorkerProxy worker)
    {
        if (!fUnitTesting)
        {
            System.out.println("\nJOB MANAGER LOST CONTACT WITH WORKER:\n" + NodeLocationMessage.workerLocationMessage(worker) + "\n");
        }
    }

    /**
     * Sets up remote access to the WorkerRegistration.
     */
    private void exportWorkerRegistration() throws ExportException
    {
        fStub = (WorkerRegistration) ServerExporter.createJrmpExporter().export(this);
    }

    /**
     * registerBusyWorkersAfterRecovery method is used to register busy workers from the registered Tasks. 
     */
    private synchronized void registerBusyWorkersAfterRecovery(Uuid[] registeredTasks)
    {
        TaskImpl task;
        // Runs from the constructor before the checker starts. Each recovered worker gets a full
        // timeout from now to re-register. A null array throws NullPointerException.
        for(int i =0; i < registeredTasks.length ; i++)
        {
            try
            {
                task = (TaskImpl)fStorage.readWorkUnit(registeredTasks[i]);
                WorkerProxy workerProxy = (WorkerProxy)task.getWorker();
                // The BusyWorkerReg contains information only so that it can be cancelled if the timeout expires before contact is re-established
                // The actual worker may well be in a different state (busy, idle doing something else - we do not care)
                BusyWorkerReg busyWorkerReg = new BusyWorkerReg(task.getWorkerTaskInfo());
                // Keyed by worker ID, so when several recovered tasks share a worker, only the
                // last one read is tracked.
                fBusyWorkers.put(workerProxy.getID(), busyWorkerReg);
            }
            catch (WorkUnitNotFoundException e)
            {
                // Skip tasks that no longer exist
            }
        }
    }

    /**
     * Reruns or cancels the task, recording the message and the worker location.
     */
    private void cancelTask(WorkerTaskInfo expiredWorkerTaskInfo, String message, SendMessage sendMessage)
    {
        Uuid taskID = expiredWorkerTaskInfo.getTaskID();
        boolean shouldUpdateJobManagerCache = sendMessage == SendMessage.YES;

        try
        {
            TaskImpl task = (TaskImpl) fStorage.readWorkUnit(taskID);
            WorkerProxy worker = (WorkerProxy)expiredWorkerTaskInfo.getWorker();
            // A task missing from storage is skipped without error.
            task.rerunOrCancel(message + "\n" + NodeLocationMessage.workerLocationMessage(worker), shouldUpdateJobManagerCache);
        }
        catch (WorkUnitNotFoundException e)
        {
            // Nothing to cancel if the task does not exist
        }
    }

    //------------------------------------------------------------------------
    // Implementation classes
    //------------------------------------------------------------------------

    private abstract class WorkerReg
    {
        /**
         * The worker.
         */
        protected WorkerProxy iWorker;

        /**
         * The time the worker last registered with this WorkerPool.
         */
        protected long iTimeLastRenewed;

        protected WorkerReg(WorkerProxy worker)
        {
            iWorker = worker;
            // Renewal never updates this field. A registration is renewed by replacing it, which
            // stamps the current time here.
            iTimeLastRenewed = fTimeProvider.currentTimeMillis();
        }

        protected WorkerProxy getWorker()
        {
            return iWorker;
        }

        protected long getTimeLastRenewed()
        {
            return iTimeLastRenewed;
        }

        protected boolean isExpired(long now)
        {
            // Strictly greater, so a registration exactly fTimeoutMillis old is still live.
            return now - iTimeLastRenewed > fTimeoutMillis;
        }

    }

    //------------------------------------------------------------------------

    private class IdleWorkerReg extends WorkerReg
    {
        private IdleWorkerReg(WorkerProxy worker)
        {
            super(worker);
        }
    }

    //------------------------------------------------------------------------

    private class BusyWorkerReg extends WorkerReg
    {
        private JobAndTaskIdentifier iJobAndTask;

        private BusyWorkerReg(WorkerTaskInfo workerTaskInfo)
        {
            super((WorkerProxy)workerTaskInfo.getWorker());
            iJobAndTask = workerTaskInfo.getJobAndTaskIdentifier();
        }

        protected Uuid getJobID()
        {
            return iJobAndTask.getJobID();
        }

        protected WorkerTaskInfo getWorkerTaskInfo()
        {
            // Builds a new WorkerTaskInfo on each call from the current job and task.
            return new WorkerTaskInfo(getWorker(), iJobAndTask);
        }

        protected boolean areJobAndTaskValid()
        {
            return iJobAndTask.areValid();
        }

        protected void invalidateJobAndTask()
        {
            // The identifier is replaced rather than changed, so a WorkerTaskInfo built earlier
            // keeps the old one.
            iJobAndTask = new JobAndTaskIdentifier();
        }
    }

    //------------------------------------------------------------------------

    /**
     * Used to cancel a task on a worker on a different thread.
     */
    private static class WorkerTaskCancellation implements Runnable
    {
        private WorkerTaskInfo iWorkerTaskInfo;

        protected WorkerTaskCancellation(WorkerTaskInfo workerTaskInfo)
        {
            iWorkerTaskInfo = workerTaskInfo;
        }

        /**
         * Sends the cancellation request to the worker; a RemoteException is logged rather than thrown.
         */
        public void run()
        {
            // Only RemoteException is caught. Any other exception ends this run on the thread
            // executing it.
            TaskAttemptIdentifier taskAttemptIdentifier = iWorkerTaskInfo.getTaskAttemptIdentifier();
            Worker worker = iWorkerTaskInfo.getWorker();
            try
            {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending cancellation message to worker " +
                        worker.getName() + " on computer " + worker.getHostName() + " " + taskAttemptIdentifier);
                worker.cancelRunningTask(taskAttemptIdentifier);
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sent cancellation message to worker " +
                        worker.getName() + " on computer " + worker.getHostName() + " " + taskAttemptIdentifier);
            }
            catch (RemoteException e)
            {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancellation message to worker was not sent because " + e.getMessage());
                for (StackTraceElement stackTraceElement : e.getStackTrace())
                {
                    // Stack frames go to the more detailed level FIVE and the summary to THREE.
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, stackTraceElement.toString());
                }
            }
        }
    }

    //------------------------------------------------------------------------

    /**
     * To sort the worker names in an array of Workers into case insensitive alphabetical order based on names.
     */
    private static class NameComparator implements Comparator<WorkerProxy>
    {
        public int compare(WorkerProxy worker1, WorkerProxy worker2)
        {
            // A null worker compares as an empty name, so it sorts first.
            String name1 = worker1 == null ? "" : worker1.getName();
            String name2 = worker2 == null ? "" : worker2.getName();
            // Names that differ only in case compare equal.
            return String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
        }
    }
}
