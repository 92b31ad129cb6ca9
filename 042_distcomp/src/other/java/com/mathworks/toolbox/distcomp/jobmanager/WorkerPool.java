package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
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
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * This class implements a pool of current workers registered with the Job
 * Manager.
 * <p>
 * A worker may be returned in one of three "states":
 * <ul>
 * <li>Idle - if the worker is not busy <b>and</b> no dispatching is taking place
 * to that worker</li>
 * <li>DispatchingInProgress - if the Job Manager is currently attempting to
 * dispatch a task to the worker</li>
 * <li>Busy - if the worker is currently running a task</li>
 * </ul>
 * <p>
 * (DispatchingInProgress is not an actual state however, it is merely a status
 * used to alert idle workers to the fact that dispatching is taking place to
 * them so that <i>other</i> worker can not attempt to take this worker for a
 * task as well).
 */
public class WorkerPool implements WorkerRegistration {

    private static WorkerPool sWorkerPool = null;

    // Maps a worker ID to a IdleWorkerReg for idle workers.
    private HashMap<Uuid, IdleWorkerReg> fIdleWorkers = new HashMap<Uuid, IdleWorkerReg>();

    // Maps a worker ID to a BusyWorkerReg for busy workers.
    private HashMap<Uuid, BusyWorkerReg> fBusyWorkers = new HashMap<Uuid, BusyWorkerReg>();

    // Time a registration is valid for.
    private final long fRenewalIntervalMillis;

    // Time after the last renewal at which a registration will timeout.
    private long fTimeoutMillis;

    // Storage for reading tasks.
    private final StorageCache fStorage;

    private WorkerRegistration fStub;

    private final RegistrationAuthority fRegistrationAuthority;

    private boolean fUnitTesting;

    private enum SendMessage {
        No, Yes
    };

    /**
     * This holds the IDs of idle workers with a dispatch under way.
     */
    private Vector<Uuid> fDispatchInProgressWorkerIDs = new Vector<Uuid>();

    private ThreadPoolExecutor fWorkerTaskCanceller;

    private static final String WORKER_BECAME_IDLE_MESSAGE = "The worker working on this task re-registered with the job manager as an Idle worker.\n" + "This indicates that the worker crashed during execution or had problems submitting its results.";

    private static final String CONTACT_LOST_MESSAGE = "The task was cancelled because the job manager lost contact with the worker. This may have been\n"
                                                        + "caused by a network failure, a crash of the worker process, a crash of the worker computer,\n"
                                                        + "or the worker being stopped during execution.";

    private static final String WORKER_WAS_REMOVED = "The task was cancelled because its worker has been removed from the cluster (it has either been\n"
                                                        + "stopped or destroyed).";

    private static final int MIN_CANCELLER_THREADS = 1;

    /**
     * The canceller's queue is unbounded, so ThreadPoolExecutor never starts more than
     * MIN_CANCELLER_THREADS threads. Queued cancellations therefore run one at a time in
     * submission order, and this maximum and KEEP_ALIVE_TIME_MILLIS are not reached.
     */
    private static final int MAX_CANCELLER_THREADS = 5;

    private static final long KEEP_ALIVE_TIME_MILLIS = 200L;

    /**
     * Holds the standard current time provider.
     */
    private TimeProvider fTimeProvider = new SystemTimeProvider();

    private final ExporterFactory fExporterFactory;

    /**
     * Construct a new worker pool.
     * 
     * @param leaseMillis The expiration time to associate with newly-registered
     * workers (in millis).
     * @param renewalMillis The renewal time to associate with newly-registered
     * workers (in millis).
     * @param storage The StorageCache to use for storage.
     * @param busyWorkerTaskUuids A list of Uuids of pre-running tasks to create
     * registrations for automatically.
     * @param registrationAuthority The authority for allowing worker
     * registrations.
     * @param exporterFactory The factory used to expose interfaces for workers to
     * connect to.
     * @param unitTesting whether we are in unit test mode
     * @see #create
     */
    private WorkerPool(final long leaseMillis, final long renewalMillis, final StorageCache storage, final Uuid[] busyWorkerTaskUuids, final RegistrationAuthority registrationAuthority, final ExporterFactory exporterFactory, final boolean unitTesting) {
        fExporterFactory = exporterFactory;
        fUnitTesting = unitTesting;
        // Registrations expire 20% after the lease, which gives a worker slack to renew late. For
        // example, a lease of 60000 ms gives a timeout of 72000 ms. A lease under 1 ms truncates
        // this to 0, and the checker then waits with wait(0), which blocks until it is notified.
        fTimeoutMillis = (long) (1.2 * leaseMillis);
        // The renewal interval handed back to workers never exceeds the lease. For example,
        // renewal 90000 with lease 60000 yields 60000.
        fRenewalIntervalMillis = Math.min(renewalMillis, leaseMillis);
        fStorage = storage;
        fRegistrationAuthority = registrationAuthority;
        // This must run after fStorage is assigned, because it reads tasks from storage. It must
        // also run before init starts the timeout checker, so recovered busy registrations are in
        // place before the first expiry scan.
        registerBusyWorkersAfterRecovery(busyWorkerTaskUuids);
    }

    /**
     * Maintain a singleton instance of this class.
     * 
     * @param leaseMillis The expiration time to associate with newly-registered
     * workers (in millis).
     * @param renewalMillis The renewal time to associate with newly-registered
     * workers (in millis).
     * @param storage The StorageCache to use for storage.
     * @param busyWorkerTaskUuids A list of Uuids of pre-running tasks to create
     * registrations for automatically.
     * @param registrationAuthority The authority for allowing worker
     * registrations.
     * @param exporterFactory The factory for creating exporters to expose the
     * appropriate interfaces.
     * @param unitTesting whether in unit testing mode.
     * @throws ExportException
     */
    static synchronized void create(final long leaseMillis, final long renewalMillis, final StorageCache storage, final Uuid[] busyWorkerTaskUuids, final RegistrationAuthority registrationAuthority, final ExporterFactory exporterFactory, final boolean unitTesting) throws ExportException {
        assert sWorkerPool == null : "Worker Pool singleton cannot be created twice.";
        WorkerPool pool = new WorkerPool(leaseMillis, renewalMillis, storage, busyWorkerTaskUuids, registrationAuthority, exporterFactory, unitTesting);
        // The singleton is only published after init has started the checker and exported the
        // stub.
        pool.init();
        sWorkerPool = pool;
    }

    static synchronized void destroy() {
        assert sWorkerPool != null : "Cannot destroy uninitialized singleton.";
        //
        // Allow the worker task canceller to run any outstanding cancel
        // request before shutting down its worker threads.
        //
        sWorkerPool.fWorkerTaskCanceller.shutdown();
        // This joins the checker thread, so the checker's last iteration, including any task
        // cancellations, finishes before the pool is cleared.
        WorkerTimeoutChecker.stopWorkerTimeoutChecker();
        sWorkerPool = null;
    }

    /**
     * Allow access to the singleton instance.
     * 
     * @return The singleton worker pool instance. Return <code>null</code> if the
     * create method has not yet been called.
     */
    public static WorkerPool instance() {
        // This returns null before create and after destroy.
        return sWorkerPool;
    }

    /**
     * Return the time provider for this pool. We default to using the system time
     * provider, but for unit testing we may supply an alternative time provider.
     * 
     * @return the TimeProvider.
     */
    private TimeProvider getTimeProvider() {
        return fTimeProvider;
    }

    /**
     * Set the time provider for this pool. We should only use this for unit
     * testing.
     */
    public void setTimeProvider(TimeProvider timeProvider) {
        // Expiry checks use whatever provider is current at each scan.
        fTimeProvider = timeProvider;
    }

    /**
     * Register an idle (not running a task), non-busy worker. If a Worker has
     * re-registered as Idle, we should cancel any task it is running and re-run it.
     * 
     * @param worker The idle worker.
     * @return The time for which the registration last.
     * @throws RegistrationAuthority.RegistrationFailedException
     */
    public long registerAsIdle(final Worker worker) throws RegistrationAuthority.RegistrationFailedException {
        WorkerProxy workerProxy = (WorkerProxy) worker;
        Uuid id = workerProxy.getID();
        String workerDescription = String.format("worker %s on computer %s", workerProxy.getName(), workerProxy.getHostName());
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Idle registration received from " + workerDescription);
        WorkerTaskInfo workerTaskInfo = null;
        // Only the map updates happen under the monitor. Rerunning the task and notifying the job
        // runner happen after it is released.
        synchronized (this) {
            // Only a worker that is not yet known is authorised and announced;
            // a repeated registration just renews the existing one.
            if (!fIdleWorkers.containsKey(id) && !fBusyWorkers.containsKey(id)) {
                // If authorisation throws, neither map has been changed.
                authoriseRegistration(workerProxy, workerDescription);
                printWorkerRegistrationMessage(workerProxy);
            }

            //
            // This is a previously BUSY worker that has become (re)registered as an
            // IDLE worker. It is no longer running its task, so its task has to be
            // rerun or cancelled. This worker now becomes IDLE.
            //
            if (fBusyWorkers.containsKey(id)) {
                BusyWorkerReg busyReg = fBusyWorkers.remove(id);
                // A registration whose job and task were invalidated yields no task to rerun or
                // cancel.
                workerTaskInfo = busyReg.areJobAndTaskValid() ? busyReg.getWorkerTaskInfo() : null;
            }
            //
            // Create idle worker
            //
            IdleWorkerReg idleReg = new IdleWorkerReg(workerProxy);
            // put replaces any existing idle registration, and this is how a repeat registration
            // renews its timestamp.
            fIdleWorkers.put(id, idleReg);
        }
        if (workerTaskInfo != null) {
            try {
                // The worker is now idle but it was previously BUSY, so rerun
                // or cancel the task it was working on.
                cancelTask(workerTaskInfo, WORKER_BECAME_IDLE_MESSAGE, SendMessage.No);
            } catch (MJSException e) {
                // By this point the worker is already recorded as idle, even though the
                // registration reports failure.
                throw new RegistrationAuthority.RegistrationFailedException(e);
            }
        }
        // The job runner is told on every idle registration, renewals included.
        JobRunner.instance().workerIsIdle();
        // Workers are given the renewal interval, not the timeout.
        return fRenewalIntervalMillis;
    }

    /**
     * Continue an existing registration as a busy worker or register a busy worker
     * for the first time.
     * 
     * @param info The worker task information to register.
     * @return The time for which the registration last.
     * @throws RegistrationAuthority.RegistrationFailedException
     */
    public long registerAsBusy(final WorkerTaskInfo info) throws RegistrationAuthority.RegistrationFailedException {
        WorkerProxy workerProxy = (WorkerProxy) info.getWorker();
        Uuid id = workerProxy.getID();
        String workerDescription = String.format("worker %s on computer %s", workerProxy.getName(), workerProxy.getHostName());
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Busy registration received from " + workerDescription);

        boolean isRegistered = false;
        synchronized (this) {
            // Idle registration takes precedence. A busy renewal from a worker recorded as idle is
            // ignored and causes no cancellation.
            if (fIdleWorkers.containsKey(id)) {
                // The worker is registered as idle; ignore the busy registration.
                return fRenewalIntervalMillis;
            }

            //
            // If the worker is already registered as busy, renew its busy
            // registration. Otherwise authorise the unknown worker.
            //
            if (fBusyWorkers.containsKey(id)) {
                // The replacement registration resets the renewal time and takes its job and task
                // from the incoming info. It therefore also replaces any identifier invalidated by
                // removeTaskFromWorker.
                BusyWorkerReg reg = new BusyWorkerReg(info);
                fBusyWorkers.put(id, reg);
                isRegistered = true;
            } else {
                // An unknown busy worker is authorised but never added to fBusyWorkers. It falls
                // through to having its task cancelled. If authorisation throws, nothing is
                // cancelled.
                authoriseRegistration(workerProxy, workerDescription);
            }
        }

        // A renewed busy registration is kept unless the stored task is in state 3.
        try {
            if (isRegistered) {
                TaskImpl task = (TaskImpl) fStorage.readWorkUnit(info.getTaskID());
                // A renewed registration is kept unless the stored task is in state 3. A missing
                // task skips this check and leads to the cancel below.
                if (task.getState() != 3) {
                    return fRenewalIntervalMillis;
                }
            }
        } catch (WorkUnitNotFoundException ex) {
            //
            // Do nothing - the cancel should be harmless
            //
        }

        // Cancel the task on the worker: either the worker was not registered as
        // busy, or its task is in state 3 or could not be found.
        cancelTaskOnWorker(info);

        return fRenewalIntervalMillis;
    }

    private void authoriseRegistration(final WorkerProxy workerProxy, final String workerDescription) throws RegistrationAuthority.RegistrationFailedException {
        try {
            fRegistrationAuthority.authoriseRegistration(workerProxy);
        } catch (RegistrationAuthority.RegistrationFailedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Cannot register " + workerDescription + ". Reason: " + e.getMessage());
            throw e;
        } catch (RemoteException e) {
            // Connection failures become a recoverable failure, unlike a refusal from the
            // authority, which is rethrown unchanged.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to register worker due to connection problems." + e.getMessage());
            throw new RegistrationAuthority.RecoverableRegistrationFailedException(e);
        }
    }

    /**
     * Cancel a task previously running on a worker.
     * 
     * @param info The task information to cancel.
     * 
     */
    public void cancelTaskOnWorker(final WorkerTaskInfo info) {
        assert info != null : "info was null";
        // This runs asynchronously on the canceller pool. After destroy has shut the pool down,
        // ThreadPoolExecutor rejects new submissions.
        fWorkerTaskCanceller.execute(new WorkerTaskCancellation(info));
    }

    /**
     * @return The number of busy workers.
     */
    synchronized int getNumBusyWorkers() {
        return fBusyWorkers.size();
    }

    /**
     * Note this returns only currently registered busy workers.
     * 
     * @return The busy workers.
     */
    synchronized Worker[] getBusyWorkers() {
        return getWorkerArray(fBusyWorkers);
    }

    /**
     * @return The number of idle workers.
     */
    synchronized int getNumIdleWorkers() {
        return fIdleWorkers.size();
    }

    /**
     * @return The idle workers.
     */
    synchronized Worker[] getIdleWorkers() {
        return getWorkerArray(fIdleWorkers);
    }

    /**
     * @return A two dimensional array of idle and busy workers.
     */
    synchronized Worker[][] getIdleAndBusyWorkers() {
        Worker[] idleWorkers = getIdleWorkers();
        Worker[] busyWorkers = getBusyWorkers();

        // getIdleWorkers and getBusyWorkers re-enter the same monitor, so both arrays come from
        // one consistent snapshot.
        Worker[][] retWorkers = { idleWorkers, busyWorkers };

        return retWorkers;
    }

    /**
     * Returns an array of the currently registered Idle workers, represented by
     * their WorkerProperties objects. The array is sorted by worker name.
     * 
     * @return The worker properties of the idle workers.
     */
    public WorkerProperties[] getIdleWorkerProperties() {
        Collection<IdleWorkerReg> values;
        synchronized (this) {
            /*
             * Copy the contents of the collection while synchronized and then release the
             * object monitor before iterating over the list to construct the properties
             * array.
             */
            values = new ArrayList<IdleWorkerReg>(fIdleWorkers.values());
        }
        WorkerProperties[] result = new WorkerProperties[values.size()];
        int i = 0;
        for (IdleWorkerReg reg : values) {
            result[i++] = reg.getWorker().getWorkerProperties();
        }
        Arrays.sort(result, new SimpleWorkerPropertiesNameComparator());
        return result;
    }

    /**
     * Returns an array of the currently registered Busy workers, represented by
     * their WorkerProperties objects. The array is sorted by worker name.
     * 
     * @return The properties of the busy workers.
     */
    public WorkerProperties[] getBusyWorkerProperties() {
        Collection<BusyWorkerReg> values;
        synchronized (this) {
            /*
             * Copy the contents of the collection while synchronized and then release the
             * object monitor before iterating over the list to construct the properties
             * array.
             */
            values = new ArrayList<BusyWorkerReg>(fBusyWorkers.values());
        }
        WorkerProperties[] result = new WorkerProperties[values.size()];
        int i = 0;
        for (BusyWorkerReg reg : values) {
            result[i++] = reg.getWorker().getWorkerProperties();
        }
        Arrays.sort(result, new SimpleWorkerPropertiesNameComparator());
        return result;
    }

    /**
     * Returns the busy worker count that are assigned to the designated job.
     * 
     * @param jobId Unique job identifier.
     * @return The worker count.
     */
    synchronized int getNumBusyWorkersForJob(final Uuid jobId) {
        int nWorkers = 0;
        Collection<BusyWorkerReg> busyWorkers = fBusyWorkers.values();
        for (BusyWorkerReg reg : busyWorkers) {
            if (reg.getJobID().equals(jobId)) {
                ++nWorkers;
            }
        }
        return nWorkers;
    }

    /**
     * Returns an array of all the currently registered Busy and Idle workers, in an
     * array with workers ordered by name.
     * 
     * @return An array with all registered workers ordered by name.
     */
    synchronized Worker[] getAllWorkersOrderedByName() {
        WorkerProxy[] idleWorkers = getWorkerArray(fIdleWorkers);
        WorkerProxy[] busyWorkers = getWorkerArray(fBusyWorkers);
        // Concatenate the contents of the Idle and Busy worker arrays
        WorkerProxy[] allWorkers = new WorkerProxy[idleWorkers.length + busyWorkers.length];
        System.arraycopy(idleWorkers, 0, allWorkers, 0, idleWorkers.length);
        System.arraycopy(busyWorkers, 0, allWorkers, idleWorkers.length, busyWorkers.length);

        // The merged array is sorted again because each part was only sorted on its own.
        Arrays.sort(allWorkers, new NameComparator());

        return allWorkers;
    }

    /**
     * Start the dispatching of a task to a worker.
     * 
     * @param workerID Unique worker identifier.
     * @return The dispatch worker.
     */
    synchronized WorkerProxy taskDispatchBegun(final Uuid workerID) {
        WorkerProxy worker = null;

        // This returns null when the worker is not idle, for example after it timed out or became
        // busy.
        if (fIdleWorkers.containsKey(workerID)) {
            worker = ((fIdleWorkers.get(workerID))).getWorker();
            // The worker stays in fIdleWorkers while dispatch is in progress. Vector keeps
            // duplicates, so each begun dispatch must be ended by exactly one of
            // taskDispatchSucceeded, taskDispatchFailed or returnWorkerToIdle, since each removes
            // only one occurrence.
            fDispatchInProgressWorkerIDs.add(workerID);
        }

        return worker;
    }

    /**
     * End a dispatch in progress to the worker, leaving it idle.
     * 
     * @param workerID Unique worker identifier.
     */
    synchronized void returnWorkerToIdle(final Uuid workerID) {

        if (fDispatchInProgressWorkerIDs.contains(workerID)) {
            // Worker is idle
            fDispatchInProgressWorkerIDs.remove(workerID);
        }
    }

    /**
     * The worker was removed or it probably was down and so could not run a task.
     * 
     * @param workerID Unique worker identifier.
     */
    synchronized void taskDispatchFailed(final Uuid workerID) {
        // The worker is only removed from the idle registered worker collection,
        // not from the busy worker collection.
        if (fIdleWorkers.containsKey(workerID)) {
            // As of now, the worker is no longer registered as idle
            printLostContactWithWorkerMessage(fIdleWorkers.get(workerID).getWorker());
            // The worker is looked up before it is removed because the message needs its proxy.
            // Any busy registration is left untouched.
            fIdleWorkers.remove(workerID);
        }
        if (fDispatchInProgressWorkerIDs.contains(workerID)) {
            fDispatchInProgressWorkerIDs.remove(workerID);
        }
    }

    /**
     * The dispatch failed because the task had already finished.
     * 
     * @param workerID Unique worker identifier.
     * @param abnormalFinishedTaskJobAndTask The job and task identifiers.
     */
    synchronized void taskDispatchFailedForAbnormallyFinishedTask(final Uuid workerID, final JobAndTaskIdentifier abnormalFinishedTaskJobAndTask) {
        // Complete the normal dispatch procedure.
        taskDispatchSucceeded(workerID, abnormalFinishedTaskJobAndTask);
    }

    /**
     * Complete the dispatching of a task to a worker, making the worker busy.
     * 
     * @param workerID Unique worker identifier.
     * @param jobAndTaskID The job and task identifiers.
     */
    synchronized void taskDispatchSucceeded(final Uuid workerID, final JobAndTaskIdentifier jobAndTaskID) {
        // Success is a no-op unless a dispatch is still recorded as in progress for this worker.
        if (fDispatchInProgressWorkerIDs.contains(workerID)) {
            fDispatchInProgressWorkerIDs.remove(workerID);
            // We expect this unless the worker has timed out in the interim.
            if (fIdleWorkers.containsKey(workerID)) {
                IdleWorkerReg idleReg = fIdleWorkers.remove(workerID);

                // The new busy registration is stamped now, so the worker has a full timeout
                // before its first busy renewal.
                WorkerTaskInfo workerTaskInfo = new WorkerTaskInfo(idleReg.getWorker(), jobAndTaskID);
                BusyWorkerReg busyReg = new BusyWorkerReg(workerTaskInfo);
                // Add a registration
                fBusyWorkers.put(workerID, busyReg);
            }
        }
    }

    /**
     * Remove a worker from the list of registered workers. Then if this worker is
     * busy, rerun or cancel the task it was running because this worker is no
     * longer part of the cluster.
     * 
     * @param workerID The worker to remove.
     * @throws MJSException
     */
    void removeWorker(final Uuid workerID) throws MJSException {
        WorkerTaskInfo workerTaskInfo = null;
        synchronized (this) {
            // Remove the worker, if it is idle.
            IdleWorkerReg idleReg = fIdleWorkers.remove(workerID);
            if (idleReg != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing idle worker " + idleReg.getWorker().getName() + " from worker pool.");
            }

            // Remove the worker if it is busy
            BusyWorkerReg busyWorkerReg = (fBusyWorkers.remove(workerID));
            if (busyWorkerReg != null) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Removing busy worker " + busyWorkerReg.getWorker().getName() + " from worker pool.");
                workerTaskInfo = busyWorkerReg.areJobAndTaskValid() ? busyWorkerReg.getWorkerTaskInfo() : null;
            }
        }

        // The task is rerun or cancelled outside the monitor, and only if the busy registration
        // still held a valid job and task.
        if (workerTaskInfo != null) {
            // No cancellation message is sent to the worker - it is being removed
            // from the cluster
            cancelTask(workerTaskInfo, WORKER_WAS_REMOVED, SendMessage.No);
        }
    }

    /**
     * Cancels a task which is running on a worker. Does nothing if the worker is
     * not registered as busy.
     * 
     * @param workerTaskInfo Worker identifier with task information to cancel.
     */
    public synchronized void removeTaskFromWorker(final WorkerTaskInfo workerTaskInfo) {
        // Invalidate the task in the worker's busy registration before cancelling.
        WorkerProxy worker = (WorkerProxy) workerTaskInfo.getWorker();
        Uuid workerID = worker.getID();
        BusyWorkerReg reg = fBusyWorkers.get(workerID);
        if (reg != null) {
            // registerAsIdle and removeWorker check areJobAndTaskValid before rerunning the task
            // recorded in a busy registration.
            reg.invalidateJobAndTask();
            // This only queues the cancellation, so holding the monitor here does not wait on the
            // remote call.
            cancelTaskOnWorker(workerTaskInfo);
        }
    }

    /**
     * Returns the stub for worker to call.
     * 
     * @return The worker registration stub.
     */
    WorkerRegistration getStub() {
        // This is null until init has exported the registration interface.
        return fStub;
    }

    /**
     * Initialize the fields.
     * 
     * @throws ExportException
     */
    private void init() throws ExportException {
        // Create the worker task canceller thread pool with an unbounded
        // linked-blocking queue.
        fWorkerTaskCanceller = new ThreadPoolExecutor(MIN_CANCELLER_THREADS, MAX_CANCELLER_THREADS, KEEP_ALIVE_TIME_MILLIS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        // Start the worker timeout checker thread
        WorkerTimeoutChecker.startWorkerTimeoutChecker(this);
        // Export the server interface for the workers to connect to.
        exportWorkerRegistration();
    }

    /**
     * For the given collection, return a Worker array of the workers in the
     * collection in sorted order by worker name.
     * 
     * @param workerDictionary The worker collection to return.
     * @return An array of available workers in desired order.
     */
    private WorkerProxy[] getWorkerArray(final HashMap workerDictionary) {
        // The map's values must be WorkerReg instances, because each one is cast below.
        Collection workers = workerDictionary.values();
        WorkerProxy[] result = new WorkerProxy[workers.size()];

        WorkerReg reg;
        int i = 0;
        Iterator workerEnumeration = workers.iterator();
        while (workerEnumeration.hasNext()) {
            reg = (WorkerReg) workerEnumeration.next();
            result[i++] = reg.getWorker();
        }

        Arrays.sort(result, new NameComparator());

        return result;
    }

    private void printWorkerRegistrationMessage(final WorkerProxy workerProxy) {
        // Console output is suppressed in unit-test mode.
        if (fUnitTesting) {
            return;
        }
        // Print out the location of a worker that just registered
        NodeLocationMessage helpMsg = new NodeLocationMessage();
        System.out.println("\nWORKER REGISTERED WITH JOB MANAGER:\n" + helpMsg.workerLocationMessage(workerProxy.getName(), workerProxy.getHostName(), workerProxy.getAllHostAddresses()) + "\n");
    }

    private void printLostContactWithWorkerMessage(final WorkerProxy proxy) {
        if (fUnitTesting) {
            return;
        }
        // Print out the location of a worker that contact was lost with
        NodeLocationMessage helpMsg = new NodeLocationMessage();
        System.out.println("\nJOB MANAGER LOST CONTACT WITH WORKER:\n" + helpMsg.workerLocationMessage(proxy.getName(), proxy.getHostName(), proxy.getAllHostAddresses()) + "\n");
    }

    /**
     * Export the stub for the workers to call.
     * 
     * @throws ExportException
     */
    private void exportWorkerRegistration() throws ExportException {
        // The exported stub wraps this pool, and workers register through it.
        fStub = (WorkerRegistration) fExporterFactory.createExporter().export(this);
    }

    /**
     * (Re)Create worker entries for registrations on busy workers.
     * 
     * @param RunningTaskUuidList List of all Uuids of currently-running tasks in
     * the system.
     */
    private synchronized void registerBusyWorkersAfterRecovery(Uuid[] RunningTaskUuidList) {
        // An empty array registers nothing. If two running tasks name the same worker, the later
        // one overwrites the earlier registration.
        for (Uuid fTaskUuid : RunningTaskUuidList) {
            try {
                TaskImpl task = (TaskImpl) fStorage.readWorkUnit(fTaskUuid);

                WorkerProxy worker = (WorkerProxy) task.getWorker();

                // The registration is stamped with the current time, so a recovered worker has a
                // full fTimeoutMillis to renew as busy before its task is rerun or cancelled.
                BusyWorkerReg reg = new BusyWorkerReg(task.getWorkerTaskInfo());
                fBusyWorkers.put(worker.getID(), reg);
            } catch (WorkUnitNotFoundException e) {
                //
                // If the task can't be found, no busy registration is
                // created for its worker.
                //
            }
        }
    }

    /**
     * Rerun or cancel the task, giving the reason and the worker's location.
     * 
     * @param workerTaskInfo The worker and task.
     * @param message The reason for the cancellation.
     * @param sendMessageSpecifier Whether a message is sent.
     * @throws MJSException
     */
    private void cancelTask(WorkerTaskInfo workerTaskInfo, String message, SendMessage sendMessageSpecifier) throws MJSException {
        Uuid taskId = workerTaskInfo.getTaskID();
        boolean sendMessage = sendMessageSpecifier == SendMessage.Yes;
        try {
            // A task that is no longer in storage is skipped silently, with no exception for the
            // caller.
            TaskImpl task = (TaskImpl) fStorage.readWorkUnit(taskId);
            NodeLocationMessage helpMsg = new NodeLocationMessage();
            WorkerProxy worker = (WorkerProxy) workerTaskInfo.getWorker();
            String workerInfo = helpMsg.workerLocationMessage(worker.getName(), worker.getHostName(), worker.getAllHostAddresses());
            // The reason and the worker's location are joined by a newline into one message.
            task.rerunOrCancel(message + "\n" + workerInfo, sendMessage);
        } catch (WorkUnitNotFoundException ex) {
            //
            // If the task can't be found it has already been deleted.
            // There's nothing to do here...
            //
            return;
        }
    }

    /**
     * Inner class to record details of registered workers.
     */
    private abstract class WorkerReg {

        protected WorkerProxy iWorker; // Worker
        protected long iTimeLastRenewed; // Time of the last registration

        protected WorkerReg(final WorkerProxy worker) {
            iWorker = worker;
            // The time provider is read when the registration is created. A provider set later
            // only affects newer registrations and later expiry checks.
            iTimeLastRenewed = fTimeProvider.currentTimeMillis();
        }

        protected WorkerProxy getWorker() {
            return iWorker;
        }

        /**
         * Is registration expired?
         * 
         * @param timeNow The time now in milliseconds.
         * @return <code>true</code> if registration has expired.
         */
        protected boolean isExpired(final long timeNow) {
            // The comparison is strict. With last renewal at 1000 and a timeout of 72000, the
            // registration is still valid at 73000 and expired from 73001.
            return timeNow - iTimeLastRenewed > fTimeoutMillis;
        }
    }

    /**
     * Inner class to record details of available (free) registered workers.
     */
    private class IdleWorkerReg extends WorkerReg {

        private IdleWorkerReg(final WorkerProxy worker) {
            super(worker);
        }
    }

    /**
     * Inner class to record details of assigned, busy registered workers.
     */
    private class BusyWorkerReg extends WorkerReg {

        private JobAndTaskIdentifier iJobAndTask; // Job and task currently executing.

        private BusyWorkerReg(final WorkerTaskInfo info) {
            super((WorkerProxy) info.getWorker());

            // get the Job and Task information
            iJobAndTask = info.getJobAndTaskIdentifier();

        }

        /**
         * Get the ID of the job currently running on the worker.
         * 
         * @return The ID of the job currently running on the worker
         */
        protected Uuid getJobID() {
            return iJobAndTask.getJobID();
        }

        /**
         * Return the job and task identifier struct.
         * 
         * @return The job and task identifier.
         */
        protected JobAndTaskIdentifier getJobAndTask() {
            return iJobAndTask;
        }

        /**
         * Return the worker task information.
         * 
         * @return The worker task information.
         */
        protected WorkerTaskInfo getWorkerTaskInfo() {
            // A new WorkerTaskInfo is built on every call from the current identifier.
            return new WorkerTaskInfo(getWorker(), iJobAndTask);
        }

        /**
         * Check if job and task identifier are valid.
         * 
         * @return <code>true</code> if the job and task identifiers are valid.
         */
        protected boolean areJobAndTaskValid() {
            return iJobAndTask.areValid();
        }

        /**
         * Invalidate the job and task identifier.
         */
        protected void invalidateJobAndTask() {
            // The identifier is replaced rather than changed. WorkerTaskInfo objects already
            // handed out keep the old one.
            iJobAndTask = new JobAndTaskIdentifier();
        }
    }

    /**
     * This class acts as a worker timeout checker. Its purpose is to identify any
     * workers who have not re-registered within the timeout and to rerun or cancel
     * the associated task. This thread waits until the next registration may expire
     * or for a notification.
     */
    private static final class WorkerTimeoutChecker extends Thread {

        private static WorkerTimeoutChecker sWorkerTimeoutChecker = null;

        private final WorkerPool iWorkerPool;

        private boolean iTerminateForUnitTests = false;

        /**
         * Construct the worker timeout checker for the unique worker pool entity.
         * 
         * @param workerPool The worker pool AKA cluster.
         */
        private WorkerTimeoutChecker(final WorkerPool workerPool) {
            iWorkerPool = workerPool;
        }

        /**
         * Start the singleton worker timeout checker once.
         * 
         * @param workerPool The worker pool that checker will manage.
         */
        private synchronized static void startWorkerTimeoutChecker(final WorkerPool workerPool) {
            // Repeated starts are ignored, so only one checker thread ever runs.
            if (sWorkerTimeoutChecker == null) {
                sWorkerTimeoutChecker = new WorkerTimeoutChecker(workerPool);
                sWorkerTimeoutChecker.start();
            }
        }

        /**
         * Stop the singleton worker timeout checker.
         */
        private synchronized static void stopWorkerTimeoutChecker() {
            sWorkerTimeoutChecker.terminate();
            try {
                sWorkerTimeoutChecker.join();
            } catch (InterruptedException e) {
                // do nothing
            }
            sWorkerTimeoutChecker = null;
        }

        /**
         * Checks periodically for expired registrations. Runs indefinitely until
         * notified that it should terminate.
         */
        public void run() {
            while (true) {
                // The wait is never longer than one timeout, so newly added registrations are
                // checked at least that often.
                long timeToWait = iWorkerPool.fTimeoutMillis;
                Vector<WorkerTaskInfo> workerTaskInfosForBusyRegsToCancel = new Vector<WorkerTaskInfo>();
                // The scan and the wait hold the pool monitor. wait releases it, so registrations
                // proceed while the checker sleeps, and terminate's notifyAll wakes it early.
                synchronized (iWorkerPool) {

                    // The flag is read under the same monitor that terminate sets it under. A stop
                    // request is therefore seen either here or by waking the wait below.
                    if (iTerminateForUnitTests) {
                        break;
                    }

                    long time = iWorkerPool.getTimeProvider().currentTimeMillis();
                    // Remove expired registrations.
                    long timeIdle = removeExpiredRegistrations(time, iWorkerPool.fIdleWorkers.values(), null);
                    long timeBusy = removeExpiredRegistrations(time, iWorkerPool.fBusyWorkers.values(), workerTaskInfosForBusyRegsToCancel);

                    // Sleep until next registration expires.
                    timeToWait = Math.min(timeToWait, Math.min(timeIdle, timeBusy));

                    // When expired busy registrations were found, the wait is skipped so their
                    // tasks are handled at once. The loop then rescans.
                    if (workerTaskInfosForBusyRegsToCancel.isEmpty()) {
                        try {
                            iWorkerPool.wait(timeToWait);
                        } catch (InterruptedException e) {
                        }
                    }

                }

                // Cancel the Task that was running on this worker
                for (Object object : workerTaskInfosForBusyRegsToCancel) {
                    // Each entry was collected while holding the monitor, so its job and task
                    // reflect the registration at the moment it expired.
                    WorkerTaskInfo workerTaskInfo = (WorkerTaskInfo) object;
                    try {
                        // SendMessage.No only governs rerunOrCancel. The worker is still told to
                        // cancel by the separate WorkerTaskCancellation started below.
                        iWorkerPool.cancelTask(workerTaskInfo, CONTACT_LOST_MESSAGE, SendMessage.No);
                    } catch (MJSException e) {
                        // A failed rerun or cancel is only logged. The cancellation message is
                        // still sent to the worker.
                        PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cancel tasks on worker timeout.", e);
                    }
                    // Send the cancellation to the worker asynchronously.
                    new Thread(new WorkerTaskCancellation(workerTaskInfo)).start();
                }
            } // End while
        }

        /**
         * Inform the worker timeout checker that it should stop processing.
         */
        private void terminate() {
            synchronized (iWorkerPool) {
                // The flag is only accessed under the pool monitor, which makes it visible to the
                // checker thread.
                iTerminateForUnitTests = true;
                iWorkerPool.notifyAll();
            }
        }

        /**
         * Remove any registrations that have expired. For all expired busy workers
         * entries, the full workerTaskInfo information is added to a possible runnable
         * to cancel.
         * 
         * @param time The current time in milliseconds.
         * @param list Registrations to check.
         * @param listOfWorkerTaskInfosForBusyRegsToCancel by reference, return a (may
         * be empty) vector of tasks to kill on the worker. Set null to ignore and not
         * cancel the task.
         * @return The time to wait before the next registration expires.
         */
        private long removeExpiredRegistrations(final long time, final Collection list, Vector<WorkerTaskInfo> listOfWorkerTaskInfosForBusyRegsToCancel) {

            // Wait at most this long (to consider new worker additions to registry)
            long timeToWait = iWorkerPool.fTimeoutMillis; // msec

            Iterator<WorkerPool.WorkerReg> iterator = list.iterator();
            while (iterator.hasNext()) {
                // All expired lifecycle entries are removed!
                WorkerReg reg;
                try {
                    reg = iterator.next();
                } catch (NoSuchElementException noSuchElementException) {
                    continue;
                }
                if (reg.isExpired(time)) {
                    try {
                        // The idle scan passes null here, so expired idle workers are dropped
                        // without any task cancellation.
                        if (reg instanceof BusyWorkerReg && listOfWorkerTaskInfosForBusyRegsToCancel != null) {
                            listOfWorkerTaskInfosForBusyRegsToCancel.add(((BusyWorkerReg) reg).getWorkerTaskInfo());
                        }
                        // Removing through the values() iterator removes the entry from the
                        // backing HashMap itself.
                        iterator.remove();
                        // The lost-contact message is printed while the pool monitor is held.
                        iWorkerPool.printLostContactWithWorkerMessage(reg.getWorker());
                    } catch (IllegalStateException e) {
                    } catch (UnsupportedOperationException e) {
                    }
                } else {
                    // This is the time left until the registration expires, floored at 1 ms so
                    // wait never receives 0, which would mean wait forever. For example, last
                    // renewed at 1000, timeout 72000 and now 50000 gives 23000 ms.
                    long regTimeToWait = Math.max(reg.iTimeLastRenewed + iWorkerPool.fTimeoutMillis - time, 1);
                    timeToWait = Math.min(timeToWait, regTimeToWait);
                }
            }

            return timeToWait;
        }
    }

    /**
     * Inner class to implement task cancellation over the associated worker
     */
    private static class WorkerTaskCancellation implements Runnable {

        private WorkerTaskInfo iWorkerTaskInfo;

        /**
         * @param workerTaskInfo The worker and task to cancel.
         */
        protected WorkerTaskCancellation(WorkerTaskInfo workerTaskInfo) {
            iWorkerTaskInfo = workerTaskInfo;
        }

        public void run() {
            TaskAttemptIdentifier taskAttemptIdentifier = iWorkerTaskInfo.getTaskAttemptIdentifier();
            Worker worker = iWorkerTaskInfo.getWorker();
            try {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending cancellation message to worker " + worker.getName() + " on computer " + worker.getHostName() + " " + taskAttemptIdentifier);
                worker.cancelRunningTask(taskAttemptIdentifier);
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sent cancellation message to worker " + worker.getName() + " on computer " + worker.getHostName() + " " + taskAttemptIdentifier);
            } catch (java.rmi.RemoteException e) {
                // A failed send is only logged. The cancellation is not retried.
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancellation message to worker was not sent because " + e.getMessage());
                StackTraceElement[] stackTrace = e.getStackTrace();
                for (StackTraceElement traceElement : stackTrace) {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, traceElement.toString());
                }
            }
        }
    };

    private static class NameComparator implements Comparator<WorkerProxy> {

        public int compare(WorkerProxy workerProxy1, WorkerProxy workerProxy2) {
            String workerName1;
            // A null proxy sorts as an empty name, ahead of any named worker.
            if (workerProxy1 == null) {
                workerName1 = "";
            } else {
                workerName1 = workerProxy1.getName();
            }

            String workerName2;
            if (workerProxy2 == null) {
                workerName2 = "";
            } else {
                workerName2 = workerProxy2.getName();
            }

            // Names are compared ignoring case, so "Worker1" and "worker1" compare equal.
            return String.CASE_INSENSITIVE_ORDER.compare(workerName1, workerName2);
        }
    }

    private static class SimpleWorkerPropertiesNameComparator implements Comparator<WorkerProperties> {

        public int compare(WorkerProperties workerProperties1, WorkerProperties workerProperties2) {
            // A null entry sorts as an empty name, ahead of any named worker.
            String workerName1 = workerProperties1 == null ? "" : workerProperties1.getName();
            String workerName2 = workerProperties2 == null ? "" : workerProperties2.getName();
            return String.CASE_INSENSITIVE_ORDER.compare(workerName1, workerName2);
        }
    }

}
