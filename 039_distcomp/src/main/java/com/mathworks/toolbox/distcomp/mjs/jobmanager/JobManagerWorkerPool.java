/*
 * Tracks the workers registered with the job manager in two maps keyed by worker ID, one for idle
 * and one for busy, and moves each worker between them as registrations, dispatch reports and
 * removals arrive. Registration calls authorise new workers, return the renewal interval, and
 * cancel tasks that no longer belong on a worker. A task is cancelled in two ways: by rerunning or
 * cancelling the stored task, and by sending a cancellation message to the worker from a small
 * thread pool. A background checker thread wakes when the earliest registration could expire,
 * drops registrations that were not renewed within the timeout, and cancels the tasks of busy
 * workers that expired. init must run before any registration or cancellation so that the pool,
 * the checker and the exported stub exist, and destroy stops the pool and the checker.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerTaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.UserDefinedCancelMessage;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Provides worker pool functionality for the job manager. Workers can register
 * as either being idle or busy, and this class makes their availability
 * known to schedulers. 
 *
 */
public final class JobManagerWorkerPool implements WorkerPool, WorkerRegistration {
    /**
     * Cancel text that registerAsIdle uses when a worker that was busy on a valid task registers
     * again as idle.
     */
    private static final String WORKER_BECAME_IDLE_MESSAGE =
        "The worker working on this task re-registered with the job manager as an Idle worker.\n" +
        "This indicates that the worker crashed during execution or had problems submitting its results.";

    /**
     * Cancel text that the timeout checker uses for busy workers whose registration expired.
     */
    private static final String CONTACT_LOST_MESSAGE =
        "The task was cancelled because the job manager lost contact with the worker. This may have been\n" +
        "caused by a network failure, a crash of the worker process, a crash of the worker computer,\n" +
        "or the worker being stopped during execution.";

    /**
     * Cancel text that removeWorker uses for a busy worker that is removed while holding a valid
     * task.
     */
    private static final String WORKER_WAS_REMOVED =
        "The task was cancelled because its worker has been removed from the cluster (it has either been\n" +
        "stopped or destroyed).";

    /**
     * Core and maximum thread counts for the canceller pool built in init; idle threads above the
     * core count end after KEEP_ALIVE_TIME_MILLIS.
     */
    private static final int MIN_CANCELLER_THREADS =  1;
    private static final int MAX_CANCELLER_THREADS =  5;
    private static final long KEEP_ALIVE_TIME_MILLIS = 200L;
    
    /**
     * Tells cancelTask whether rerunOrCancel should send a message; every call in this class
     * passes No.
     */
    private enum SendMessage {
        No,
        Yes
    };

    /**
     * Each code path here moves an ID from one map to the other by removing it before adding it,
     * so a worker ID sits in at most one of these maps. Both maps are guarded by this object's
     * monitor, which the timeout checker also locks.
     */
    private HashMap<Uuid, IdleWorkerReg> fIdleWorkers = new HashMap<Uuid, IdleWorkerReg>();
    private HashMap<Uuid, BusyWorkerReg> fBusyWorkers = new HashMap<Uuid, BusyWorkerReg>();

    /**
     * Interval handed back to workers on every registration, capped at the maximum interval in the
     * constructor.
     */
    private final long fRenewalIntervalMillis;
    /**
     * Registrations older than this are dropped by the checker; for a maximum renewal interval of
     * 60000 ms it is 72000 ms.
     */
    private long fTimeoutMillis;
    private WorkerTimeoutChecker fWorkerTimeoutChecker;
    private final WorkUnitStorage fStorage;
    /**
     * Remote stub for this object, null until exportWorkerRegistration runs in init.
     */
    private WorkerRegistration fStub;
    private final RegistrationAuthority fRegistrationAuthority;
    /**
     * Set to true by each idle registration; this class never sets it back to false.
     */
    private SignalingAtomicBoolean fWorkerIdleSignal;

    /**
     * When true, the console messages for registration and lost contact are suppressed.
     */
    private boolean fUnitTesting;

    // Keep track of idle workers for which a dispatch is in progress. This class is informed of a worker
    // which is about to be dispatched to and is then informed of the result of that dispatch.
    private Vector<Uuid> fDispatchInProgressWorkerIDs = new Vector<Uuid>();

    // Responsible for cancelling tasks on workers
    private ThreadPoolExecutor fWorkerTaskCanceller;

    /**
     * Clock for registration timestamps and for the checker's expiry test; setTimeProvider can
     * swap it.
     */
    private TimeProvider fTimeProvider = new SystemTimeProvider();
    private final ExporterFactory fExporterFactory;
    
    /**
     * Stays empty until the first call to addOrCheckSupportedReleases fixes its contents.
     */
    private Set<String> fSupportedReleases = new HashSet<String>();
    
    /**
     * The canceller pool, the timeout checker and the stub are not built here; init must be called
     * before the pool is used.
     */
    public JobManagerWorkerPool(long maxRenewalIntervalMillis, long renewalIntervalMillis, WorkUnitStorage storage, RegistrationAuthority registrationAuthority, ExporterFactory exporterFactory, boolean unitTesting) throws MJSException {
        fExporterFactory = exporterFactory;
        fUnitTesting = unitTesting;
        // Gives workers 20% slack past the longest renewal interval, so a worker renewing on time
        // never expires.
        fTimeoutMillis = (long) (1.2 * maxRenewalIntervalMillis);
        // A requested interval of 90000 ms with a maximum of 60000 ms gives 60000 ms, so workers
        // never renew later than the timeout assumes.
        fRenewalIntervalMillis = Math.min(renewalIntervalMillis, maxRenewalIntervalMillis); 
        fStorage = storage;
        fRegistrationAuthority = registrationAuthority;
        fWorkerIdleSignal = new SignalingAtomicBoolean(false);
    }
    
    /**
     * {@inheritDoc}
     */
    public void destroy() {
        // Both fields are assigned only in init, so destroy needs init to have run first. Stopping
        // the checker joins its thread.
        fWorkerTaskCanceller.shutdown();
        fWorkerTimeoutChecker.stopWorkerTimeoutChecker();
    }
    
    private TimeProvider getTimeProvider() {
        return fTimeProvider;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setTimeProvider(TimeProvider provider) {
        fTimeProvider = provider;
    }

    /**
     * {@inheritDoc}
     */
    public SignalingAtomicBoolean getWorkerIdleSignal() {
        return this.fWorkerIdleSignal;
    }

    /**
     * {@inheritDoc}
     */
    public long registerAsIdle(Worker worker) throws RegistrationAuthority.RegistrationFailedException {
        // Every Worker passed in must be a WorkerProxy, since the ID, name and host come from the
        // proxy.
        WorkerProxy workerProxy = (WorkerProxy) worker;
        Uuid workerId = workerProxy.getID();

        String workerDescription = String.format("worker %s on computer %s", workerProxy.getName(), workerProxy.getHostName());
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Idle registration received from " + workerDescription);
        
        WorkerTaskInfo cancelledWorkerTask = null;
        
        synchronized (this) {
            // Authorisation runs only for a worker unknown to both maps, so renewals from known
            // workers skip it; a failed authorisation throws before the worker is added.
            if (!fIdleWorkers.containsKey(workerId) && !fBusyWorkers.containsKey(workerId)) {
                authoriseRegistration(workerProxy, workerDescription);

                // print the worker registration unless unit testing
                printWorkerRegistrationMessage(workerProxy);
            }
            
            // A busy worker registering as idle has given up its task, so the task info is kept
            // for cancellation, unless removeTaskFromWorker has already invalidated it.
            if (fBusyWorkers.containsKey(workerId)) {
                // Remove the busy registration, keeping its task info for cancellation
                BusyWorkerReg busyReg = fBusyWorkers.remove(workerId);
                cancelledWorkerTask = (busyReg.areJobAndTaskValid()) ? busyReg.getWorkerTaskInfo() : null;
            }
            
            // The new registration stamps the current time, which is how a renewal resets the
            // expiry clock.
            IdleWorkerReg idleReg = new IdleWorkerReg(workerProxy);
            fIdleWorkers.put(workerId, idleReg);
        }
        
        // Runs after the monitor is released, so the storage read and rerunOrCancel do not block
        // other registrations or the checker.
        if (cancelledWorkerTask != null) {
            try {
                cancelTask(cancelledWorkerTask, WORKER_BECAME_IDLE_MESSAGE, SendMessage.No);
            } catch (MJSException e){
                // A storage or cancel failure here is reported to the worker as a fatal
                // registration failure.
                throw new WorkerRegistrationFailedException(e); 
            }
        }

        // Only flips the signal when it is currently false, so repeated idle registrations leave
        // it unchanged.
        fWorkerIdleSignal.compareAndSet(false, true);
        
        // tells the worker to renew its registration no earlier than this in millis
        return fRenewalIntervalMillis;
    }

    /**
     * Fatal registration failure that carries the cause of a failed task cancellation or a failed
     * storage read.
     */
    private static class WorkerRegistrationFailedException extends RegistrationAuthority.FatalRegistrationFailedException {
        private static final long serialVersionUID = 1L;

        WorkerRegistrationFailedException(final Throwable exception) {
            super(new mjs.WorkerRegistrationFailed(), exception);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public long registerAsBusy(WorkerTaskInfo workerTask) throws RegistrationAuthority.RegistrationFailedException {
        Worker worker = workerTask.getWorker();
        WorkerProxy workerProxy = (WorkerProxy) worker;
        Uuid workerId = workerProxy.getID();
        String workerDescription = String.format("worker %s on computer %s", workerProxy.getName(), workerProxy.getHostName());
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Busy registration received from " + workerDescription);
        
        // Becomes true only when the worker already held a busy registration, which this call then
        // renews.
        boolean workerKnos = false;
        
        synchronized (this) {
            // An idle entry wins over a late busy renewal; nothing is changed and nothing is
            // cancelled.
            if (fIdleWorkers.containsKey(workerId)) {
                // the busy renewal was sent just after the idle renewal - the list 
                // will get it right next renewal
                return fRenewalIntervalMillis;
            }
            // Replaces the old registration with the task the worker now reports, which also
            // resets its timestamp and discards an earlier invalidation.
            if (fBusyWorkers.containsKey(workerId)) {
                BusyWorkerReg busyWorkerReg = new BusyWorkerReg(workerTask);
                fBusyWorkers.put(workerId, busyWorkerReg);
                workerKnos = true;
            } else {            
                // An unknown worker is authorised but not added to either map, and because
                // workerKnos stays false its task is cancelled below.
                authoriseRegistration(workerProxy, workerDescription);
            }
        }
        // Unless the worker is already known and its task is not in state 3,
        // cancel the task on the worker
        boolean cancel = true;
        // The stored task decides the outcome: a state other than 3 lets the worker keep running
        // it, while state 3 or a missing task leads to cancellation. Other storage errors fail the
        // registration.
        if (workerKnos) {
            try {
                TaskImpl task = (TaskImpl) fStorage.readWorkUnit(workerTask.getTaskID());
                if (task.getState() != 3) {
                    cancel = false;
                }
            } catch (WorkUnitNotFoundException e) {
                // Task no longer exists, so cancel it on the worker
            } catch (StorageException e) {
                throw new WorkerRegistrationFailedException(e);
            }  
        }
        // The cancellation is queued on the canceller pool, so this method returns without waiting
        // for the worker.
        if (cancel) {
            cancelTaskOnWorker(workerTask);
        }
        return fRenewalIntervalMillis;
    }

    /**
     * Authorisation failures are logged and rethrown unchanged, while remote errors become
     * recoverable failures, so the caller can tell a refused worker from a connection problem.
     */
    private void authoriseRegistration(WorkerProxy workerProxy, String workerDescription)
        throws RegistrationAuthority.RegistrationFailedException {
        try {
            fRegistrationAuthority.authoriseRegistration(workerProxy);
            
        } catch (RegistrationAuthority.RegistrationFailedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Cannot register " + workerDescription + ". Reason: " + e.getMessage());
            throw e;
        } catch (RemoteException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to register worker due to connection problems." + e.getMessage());
            throw new WorkerRegistrationConnectionFailedException(e);
        }
    }

    /**
     * Recoverable registration failure that wraps a RemoteException raised during authorisation.
     */
    private static class WorkerRegistrationConnectionFailedException extends RegistrationAuthority.RecoverableRegistrationFailedException {
        private static final long serialVersionUID = 1L;

        WorkerRegistrationConnectionFailedException(final Throwable exception) {
            super(new mjs.WorkerRegistrationConnectionFailed(), exception);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void cancelTaskOnWorker(WorkerTaskInfo workerTaskInfo) {
        // The check runs only when assertions are enabled; otherwise a null reaches the
        // cancellation task.
        assert (workerTaskInfo != null) : "info was null";
        
        // Needs the pool built in init. The pool's queue is unbounded, so the request is queued
        // rather than refused while all threads are busy.
        this.fWorkerTaskCanceller.execute(new WorkerTaskCancellation(workerTaskInfo));
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized int getNumBusyWorkers() {
        return fBusyWorkers.size(); 
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Worker[] getBusyWorkers(){
        return getWorkerArray(fBusyWorkers);
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized int getNumIdleWorkers() {
        return fIdleWorkers.size();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Worker[] getIdleWorkers() {
        return getWorkerArray(fIdleWorkers);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized int getNumWorkers() {
        return fBusyWorkers.size() + fIdleWorkers.size();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Worker[][] getIdleAndBusyWorkers() {
        // The monitor is reentrant, so both arrays come from the same moment with no change in
        // between.
        Worker[] idleWorkers = getIdleWorkers();
        Worker[] busyWorkers = getBusyWorkers();        
        return new Worker[][]{idleWorkers, busyWorkers};
    }
    
    /**
     * Properties are sorted by name without regard to case, with a null entry sorting as an empty
     * name.
     */
    private WorkerProperties[] getIdleWorkerProperties(Collection<IdleWorkerReg> workerRegs) {
        WorkerProperties[] workerProperties = new WorkerProperties[workerRegs.size()];
        int index = 0;
        for (IdleWorkerReg reg : workerRegs) {
            workerProperties[index++] = reg.getWorker().getWorkerProperties(); 
        }
        Arrays.sort(workerProperties, new SimpleWorkerPropertiesNameComparator());
        return workerProperties;
    }
    
    private WorkerProperties[] getBusyWorkerProperties(Collection<BusyWorkerReg> workerRegs) {
        WorkerProperties[] workerProperties = new WorkerProperties[workerRegs.size()];
        int index = 0;
        for (BusyWorkerReg reg : workerRegs) {
            workerProperties[index++] = reg.getWorker().getWorkerProperties();
        }
        Arrays.sort(workerProperties, new SimpleWorkerPropertiesNameComparator());
        return workerProperties;
    }
    
    /**
     * {@inheritDoc}
     */
    public WorkerProperties[] getIdleWorkerProperties() {
        ArrayList<IdleWorkerReg> idleRegs;
        synchronized (this) {
            // Only the copy is made under the lock; the properties are collected afterwards, so
            // calls on the worker proxies do not hold the pool's monitor.
            idleRegs = new ArrayList<IdleWorkerReg>(fIdleWorkers.values());
        }
        return getIdleWorkerProperties(idleRegs);
    }

    /**
     * {@inheritDoc}
     */
    public WorkerProperties[] getBusyWorkerProperties() {
        ArrayList<BusyWorkerReg> busyRegs;
        synchronized (this) {
            busyRegs = new ArrayList<BusyWorkerReg>(fBusyWorkers.values());
        }
        return getBusyWorkerProperties(busyRegs);
    }

    /**
     * {@inheritDoc}
     */
    public WorkerProperties[][] getIdleAndBusyWorkerProperties() {
        ArrayList<IdleWorkerReg> idleRegs;
        ArrayList<BusyWorkerReg> busyRegs;
        synchronized (this) {
            // Both maps are copied under one lock, so a worker can't appear in both lists or in
            // neither while it moves between them.
            idleRegs = new ArrayList<IdleWorkerReg>(fIdleWorkers.values());
            busyRegs = new ArrayList<BusyWorkerReg>(fBusyWorkers.values());
        }
        WorkerProperties[] idleWorkerProperties = getIdleWorkerProperties(idleRegs);
        WorkerProperties[] busyWorkerProperties = getBusyWorkerProperties(busyRegs);
        return new WorkerProperties[][]{idleWorkerProperties, busyWorkerProperties};
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized int getNumBusyWorkersForJob(Uuid jobID) {
        // Counts busy registrations whose job ID equals the given ID; idle workers are never
        // counted.
        int busyWorkersForJob = 0;
        for (BusyWorkerReg busyWorker : fBusyWorkers.values()) {
            if (busyWorker.getJobID().equals(jobID)) {
                busyWorkersForJob++;
            }
        }
        return busyWorkersForJob;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Worker[] getAllWorkersOrderedByName() {
        // Each array is already sorted, but they are joined and sorted again so that idle and busy
        // workers interleave by name.
        WorkerProxy[] idleWorkers = getWorkerArray(fIdleWorkers);
        WorkerProxy[] busyWorkers = getWorkerArray(fBusyWorkers);
        WorkerProxy[] allWorkers = new WorkerProxy[idleWorkers.length + busyWorkers.length];
        System.arraycopy(idleWorkers, 0, allWorkers, 0, idleWorkers.length);
        System.arraycopy(busyWorkers, 0, allWorkers, idleWorkers.length, busyWorkers.length);
        Arrays.sort(allWorkers, new NameComparator());    
        return allWorkers;        
    }

    /**
     * {@inheritDoc}
     */
    public synchronized WorkerProxy taskDispatchBegun(Uuid workerID) {
        // Returns null when the worker is not idle; otherwise it records the dispatch but leaves
        // the worker in the idle map until the outcome is reported.
        WorkerProxy dispatchWorker = null;
        if (fIdleWorkers.containsKey(workerID)) {
            dispatchWorker = fIdleWorkers.get(workerID).getWorker();
            fDispatchInProgressWorkerIDs.add(workerID);
        }
        return dispatchWorker;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void returnWorkerToIdle(Uuid workerID) {
        // Only clears the in-progress mark; the worker keeps its idle registration and can be
        // dispatched to again.
        if (fDispatchInProgressWorkerIDs.contains(workerID)) {
            fDispatchInProgressWorkerIDs.remove(workerID);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void taskDispatchFailed(Uuid workerID) {
        // A failed dispatch drops the idle registration, and the worker reappears only when it
        // registers again.
        if (fIdleWorkers.containsKey(workerID)) {
            printLostContactWithWorkerMessage(fIdleWorkers.get(workerID).getWorker());
            fIdleWorkers.remove(workerID);
        }
        if (fDispatchInProgressWorkerIDs.contains(workerID)) {
            fDispatchInProgressWorkerIDs.remove(workerID);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void taskDispatchFailedForAbnormallyFinishedTask(Uuid workerID, JobAndTaskIdentifier dispatchedJobAndTaskIDs) {
        // The task has already finished, so this is treated as if the dispatch succeeded.
        taskDispatchSucceeded(workerID, dispatchedJobAndTaskIDs);
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void taskDispatchSucceeded(Uuid workerID, JobAndTaskIdentifier dispatchedJobAndTaskIDs) {
        // Nothing happens unless taskDispatchBegun recorded this worker, so an unmatched success
        // report leaves both maps unchanged.
        if (fDispatchInProgressWorkerIDs.contains(workerID)) {
            // The worker may have been removed from the idle workers list if it timed out before
            // the dispatch was reported as succeeded. If that's the case then
            // we just leave it removed.
            fDispatchInProgressWorkerIDs.remove(workerID);
            // Moves the worker from idle to busy with the dispatched job and task IDs; the new
            // registration also restarts its expiry clock.
            if (fIdleWorkers.containsKey(workerID)) {
                IdleWorkerReg worker = fIdleWorkers.remove(workerID);
                WorkerTaskInfo workerTaskInfo = new WorkerTaskInfo(worker.getWorker(), dispatchedJobAndTaskIDs);
                BusyWorkerReg busyWorker = new BusyWorkerReg(workerTaskInfo);
                fBusyWorkers.put(workerID, busyWorker);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeWorker(Uuid id) throws MJSException {
        // Clears the ID from both maps under the lock, then cancels the stored task outside the
        // lock; a cancel failure propagates to the caller.
        WorkerTaskInfo workerTask = null;
        synchronized(this) {
            IdleWorkerReg idleWorker = fIdleWorkers.remove(id);
            if (idleWorker != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing idle worker " + idleWorker.getWorker().getName() + " from worker pool.");
            }

            BusyWorkerReg busyWorker = fBusyWorkers.remove(id);
            if (busyWorker != null) { 
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing busy worker " + busyWorker.getWorker().getName() + " from worker pool.");
                workerTask = (busyWorker.areJobAndTaskValid()) ? busyWorker.getWorkerTaskInfo() : null;
            }
        }
        if (workerTask != null) {
            cancelTask(workerTask, WORKER_WAS_REMOVED, SendMessage.No);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void removeTaskFromWorker(WorkerTaskInfo info) {
        // Acts only on a busy worker. Invalidating first means a later idle re-registration or
        // removal of this worker will not cancel the stored task again, while the worker itself is
        // still sent a cancellation.
        Uuid workerID = ((WorkerProxy) info.getWorker()).getID();
        BusyWorkerReg busyWorker = fBusyWorkers.get(workerID);
        if (busyWorker != null) {
            busyWorker.invalidateJobAndTask();
            cancelTaskOnWorker(info);
        }
    }

    /**
     * {@inheritDoc}
     */
    public WorkerRegistration getStub() {
        return fStub;
    }
    
    /**
     * {@inheritDoc}
     */
    public void init(Uuid[] busyWorkerWorkUnits) throws ExportException, StorageException {
        // Recovery runs before the checker starts, so recovered busy workers are timed like
        // others. Exporting comes last, so calls through the stub can arrive only once the pool
        // and the checker exist.
        registerBusyWorkersAfterRecovery(busyWorkerWorkUnits);
        NamedThreadFactory namedThreadFactory = NamedThreadFactory.createDaemonThreadFactory(this.getClass().getSimpleName() + " fWorkerTaskCanceller-", PackageInfo.LOGGER);
        fWorkerTaskCanceller = new ThreadPoolExecutor(MIN_CANCELLER_THREADS, MAX_CANCELLER_THREADS, KEEP_ALIVE_TIME_MILLIS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), namedThreadFactory);
        fWorkerTimeoutChecker = new WorkerTimeoutChecker(this);
        fWorkerTimeoutChecker.start();
        exportWorkerRegistration();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized boolean addOrCheckSupportedReleases(Set<String> releasesToCheckOrAdd) {        
        // The first caller fixes the set and gets true; later callers get true only for an exact
        // match. For example, after {"a","b"} is stored, {"a"} returns false. An empty first set
        // leaves the field empty, so the next caller fixes it.
        if (fSupportedReleases.isEmpty()) {
        	fSupportedReleases.addAll(releasesToCheckOrAdd);
        	return true;
        }
        
        return fSupportedReleases.equals(releasesToCheckOrAdd);
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized Set<String> getSupportedReleases() {
        // Returns a copy, so callers can't change the stored set.
        return new HashSet<String>(fSupportedReleases);
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized boolean isReleaseSupported(String release) {
        return fSupportedReleases.contains(release);
    }
    
    @SuppressWarnings("unchecked") // Raw map values are treated as WorkerReg
    private WorkerProxy[] getWorkerArray(HashMap regMap) {
        Collection<WorkerReg> regs = regMap.values();
        WorkerProxy[] workers = new WorkerProxy[regs.size()];
        int index = 0;
        for (WorkerReg reg : regs) {
            workers[index++] = reg.getWorker();
        }    
        Arrays.sort(workers, new NameComparator());
        return workers;
    }
    
    private void printWorkerRegistrationMessage(WorkerProxy worker) {
        // Console output is skipped while unit testing; the logger still records the registration
        // in the caller.
        if (!fUnitTesting) {
            NodeLocationMessage messageFactory = new NodeLocationMessage();
            String locationMessage = messageFactory.workerLocationMessage(worker.getName(), worker.getHostName(), worker.getAllHostAddresses());
            System.out.println("\n" + "WORKER REGISTERED WITH JOB MANAGER:" + "\n" + locationMessage + "\n");
        }
    }

    private void printLostContactWithWorkerMessage(WorkerProxy worker) {
        if (!fUnitTesting) {
            NodeLocationMessage messageFactory = new NodeLocationMessage();
            String locationMessage = messageFactory.workerLocationMessage(worker.getName(), worker.getHostName(), worker.getAllHostAddresses());
            System.out.println("\n" + "JOB MANAGER LOST CONTACT WITH WORKER:" + "\n" + locationMessage + "\n");
        }
    }

    private void exportWorkerRegistration() throws ExportException {
        // Exports this object and keeps the returned proxy as the stub handed to workers.
        fStub = (WorkerRegistration) fExporterFactory.createExporter().export(this);
    }
    
    /**
     * Only workers of rerunnable stored tasks are registered as busy; tasks that are no longer
     * stored are skipped, and any other storage error aborts init before the pool is built. Each
     * registration is stamped at recovery time, so it expires unless its worker renews.
     */
    private synchronized void registerBusyWorkersAfterRecovery(Uuid[] busyWorkerWorkUnits) throws StorageException {
        // Register the workers of stored rerunnable tasks as busy workers.
        for (Uuid task : busyWorkerWorkUnits) {
            try {
                TaskImpl taskImpl = (TaskImpl) fStorage.readWorkUnit(task);
                if (taskImpl.isRerunnable()) {                
                    WorkerProxy worker = (WorkerProxy) taskImpl.getWorker();
                    BusyWorkerReg busyWorkerReg = new BusyWorkerReg(taskImpl.getWorkerTaskInfo());
                    fBusyWorkers.put(worker.getID(), busyWorkerReg);
                }
            } catch (WorkUnitNotFoundException e) {
                // do nothing with this exception
            } 
        }
    }
    
    /**
     * Adds the worker's location to the message and reruns or cancels the stored task; a task that
     * no longer exists is ignored. Unlike cancelTaskOnWorker, this sends nothing to the worker.
     */
    private void cancelTask(WorkerTaskInfo workerTask, String message, SendMessage notify) throws MJSException {
        Uuid taskID = workerTask.getTaskID();
        boolean sendMessage = (notify == SendMessage.Yes);
        try {
            TaskImpl task = (TaskImpl) fStorage.readWorkUnit(taskID);
            NodeLocationMessage messageFactory = new NodeLocationMessage();
            WorkerProxy worker = (WorkerProxy) workerTask.getWorker();
            String locationMessage = messageFactory.workerLocationMessage(worker.getName(), worker.getHostName(), worker.getAllHostAddresses());
            message += "\n" + locationMessage;
            task.rerunOrCancel(new UserDefinedCancelMessage(message), sendMessage);
        } catch (WorkUnitNotFoundException e) {
            // do nothing with this exception
        }
    }

    /**
     * Holds the worker and the time of its last renewal; renewals replace the whole registration
     * instead of updating the timestamp.
     */
    private abstract class WorkerReg {
        protected WorkerProxy iWorker;
        protected long iTimeLastRenewed;

        protected WorkerReg(WorkerProxy worker) {
            iWorker = worker;
            iTimeLastRenewed = fTimeProvider.currentTimeMillis();
        }

        protected WorkerProxy getWorker() {
            return iWorker;
        }

        /**
         * Strictly greater: with a timeout of 72000 ms and a last renewal at 1000, the time 73000
         * is not expired but 73001 is.
         */
        protected boolean isExpired(final long currentTime) {
            return ((currentTime - iTimeLastRenewed) > fTimeoutMillis);
        }
    }
    
    private class IdleWorkerReg extends WorkerReg {
        private IdleWorkerReg(WorkerProxy worker) {
            super(worker);
        }
    }

    
    /**
     * Busy registration that also records the job and task the worker is running.
     */
    private class BusyWorkerReg extends WorkerReg {
        private JobAndTaskIdentifier iJobAndTask;

        private BusyWorkerReg(WorkerTaskInfo workerTask) {
            super((WorkerProxy) workerTask.getWorker());
            iJobAndTask = workerTask.getJobAndTaskIdentifier();
        }

        protected Uuid getJobID() {
            return iJobAndTask.getJobID();
        }
        
        protected JobAndTaskIdentifier getJobAndTask() {
            return iJobAndTask;
        }

        /**
         * Builds a new WorkerTaskInfo on each call from the worker and the current identifiers.
         */
        protected WorkerTaskInfo getWorkerTaskInfo() {
            return new WorkerTaskInfo(getWorker(), iJobAndTask);
        }

        protected boolean areJobAndTaskValid() {
            return iJobAndTask.areValid();
        }

        /**
         * Replaces the identifiers with a default-constructed one; registerAsIdle and removeWorker
         * test areJobAndTaskValid before cancelling the stored task.
         */
        protected void invalidateJobAndTask() {
            iJobAndTask = new JobAndTaskIdentifier();
        }
    }
    
    /**
     * Daemon-free checker thread that expires registrations; it shares the pool's monitor with all
     * registration methods.
     */
    private static final class WorkerTimeoutChecker extends Thread {
        private final JobManagerWorkerPool iWorkerPool;
        private boolean iTerminateForUnitTests = false;

        private WorkerTimeoutChecker(final JobManagerWorkerPool workerPool) {
            iWorkerPool = workerPool;
        }
        
        /**
         * Sets the stop flag, wakes the thread and waits for it to finish; if interrupted it logs
         * and restores the interrupt status.
         */
        private void stopWorkerTimeoutChecker() {
        	terminate();
        	try {
        		join();
        	} catch (InterruptedException e) { 
        		PackageInfo.LOGGER.log(Level.WARNING, "Interrupted while trying to join the WorkerTimeoutChecker.");
                Thread.currentThread().interrupt();
        	}
        }
        
        public void run() {
            while (true) {
                // Upper bound on the sleep; it shrinks to the time until the next registration
                // could expire.
                long minToWait = iWorkerPool.fTimeoutMillis;
                final Vector<WorkerTaskInfo> expiredBusyWorkerInfos = new Vector<WorkerTaskInfo>();

                // Synchronize on the worker pool
                synchronized (iWorkerPool) {
                    // If we have been asked to stop then we do so here
                    if (iTerminateForUnitTests) {
                        return;
                    }

                    final long currentTime = iWorkerPool.getTimeProvider().currentTimeMillis();

                    minToWait = Math.min(minToWait,
                            removeExpiredRegistrations(currentTime, iWorkerPool.fIdleWorkers.values(), expiredBusyWorkerInfos));
                    minToWait = Math.min(minToWait,
                            removeExpiredRegistrations(currentTime, iWorkerPool.fBusyWorkers.values(), expiredBusyWorkerInfos));

                    // When busy workers expired, the wait is skipped so their tasks are handled at
                    // once, and the loop scans again right after.
                    if (expiredBusyWorkerInfos.isEmpty()) {
                        try {
                            // Waiting releases the monitor so registrations can proceed;
                            // terminate's notifyAll wakes the thread early.
                            iWorkerPool.wait(minToWait);
                        } catch (InterruptedException e) {
                            PackageInfo.LOGGER.log(Level.WARNING, "Interrupted while waiting for workers. This will be ignored.", e);
                        }
                    }
                }

                // Runs outside the lock. Each expired busy worker gets its stored task rerun or
                // cancelled and a cancellation message sent on a new daemon thread instead of the
                // pool.
                for (WorkerTaskInfo expiredBusyWorkerInfo : expiredBusyWorkerInfos) {
                    try {
                        iWorkerPool.cancelTask(expiredBusyWorkerInfo, CONTACT_LOST_MESSAGE, SendMessage.No);
                    } catch (MJSException e) {
                        PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cancel tasks on worker timeout.", e);
                    }
                    Thread cancellingThread = new Thread(new WorkerTaskCancellation(expiredBusyWorkerInfo));
                    cancellingThread.setDaemon(true);
                    cancellingThread.start();
                }
            }
        }

        private void terminate() {
            // Synchronize on the worker pool
            synchronized (iWorkerPool) {
                iTerminateForUnitTests = true;
                iWorkerPool.notifyAll();
            }
        }

        /**
         * Removes expired entries and returns the time until the next one could expire. With a
         * timeout of 72000 ms, a renewal at 10000 and a current time of 50000, it returns 32000
         * ms. The floor of 1 ms keeps the wait from being 0, which would wait until notified.
         */
        private long removeExpiredRegistrations(final long currentTime, final Collection<? extends WorkerReg> workerRegs,
                final Vector<WorkerTaskInfo> expiredBusyWorkerInfos) {
            long minToWait = iWorkerPool.fTimeoutMillis;
            Iterator<? extends WorkerReg> i = workerRegs.iterator();
            while (i.hasNext()) {
                WorkerReg reg;
                try {
                    reg = i.next();
                } catch (NoSuchElementException e) {
                    // skip a registration that is no longer there
                    continue;
                }
                if (reg.isExpired(currentTime)) {
                    // timed out
                    try {
                        // Only busy registrations carry a task to cancel; expired idle workers are
                        // simply dropped.
                        if ((reg instanceof BusyWorkerReg)) {
                            expiredBusyWorkerInfos.add(((BusyWorkerReg) reg).getWorkerTaskInfo());
                        }
                        // Removing through the values iterator removes the entry from the backing
                        // map.
                        i.remove();
                        iWorkerPool.printLostContactWithWorkerMessage(reg.getWorker());
                    } catch (IllegalStateException e) {
                        // ignore but continue
                    } catch (UnsupportedOperationException e) {
                        // ignore but continue
                    }
                } else {
                    // still valid, keep iterating
                    minToWait = Math.min(minToWait, Math.max(reg.iTimeLastRenewed + iWorkerPool.fTimeoutMillis - currentTime, 1L));
                }
            }
            return minToWait;
        }
    }

    /**
     * Sends cancelRunningTask to the worker for the task attempt held in the info; a
     * RemoteException is logged and not rethrown.
     */
    private static class WorkerTaskCancellation implements Runnable {
        private WorkerTaskInfo iWorkerTaskInfo;

        protected WorkerTaskCancellation(WorkerTaskInfo taskInfo) {
            iWorkerTaskInfo = taskInfo;
        }

        public void run() {
            TaskAttemptIdentifier taskAttemptIdentifier = iWorkerTaskInfo.getTaskAttemptIdentifier();
            Worker worker = iWorkerTaskInfo.getWorker();
            try {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending cancellation message to worker " + worker.getName() + " on computer " + worker.getHostName() + " " + taskAttemptIdentifier);
                worker.cancelRunningTask(taskAttemptIdentifier);
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sent cancellation message to worker " + worker.getName() + " on computer " + worker.getHostName() + " " + taskAttemptIdentifier);
            } catch (RemoteException e) {
                // only logged - if the worker host is down then we can't contact it anyway.
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancellation message to worker was not sent because " + e.getMessage());
                // The stack trace is logged frame by frame at the finest level so it does not
                // clutter normal logs.
                for (StackTraceElement ste : e.getStackTrace()) {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, ste.toString());
                }
            }
        }
    }

    /**
     * Orders workers by name without regard to case, with a null worker sorting as an empty name.
     */
    private static class NameComparator implements Comparator<WorkerProxy>, Serializable {        
        private static final long serialVersionUID = 1L;
        
        public int compare(WorkerProxy w1, WorkerProxy w2) {
            String n1 = ((w1 == null) ? "" : w1.getName());
            String n2 = ((w2 == null) ? "" : w2.getName());
            return String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
        }
    }
    
    /**
     * Same ordering as NameComparator, applied to worker properties.
     */
    private static class SimpleWorkerPropertiesNameComparator implements Comparator<WorkerProperties>, Serializable {
        private static final long serialVersionUID = 1L;

        public int compare(WorkerProperties p1, WorkerProperties p2) {
            String n1 = ((p1 == null) ? "" : p1.getName());
            String n2 = ((p2 == null) ? "" : p2.getName());
            return String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
        }
    }
}
