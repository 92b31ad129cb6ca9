package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.queue.QueueListener;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;

import java.rmi.RemoteException;
import java.util.Set;

import net.jini.id.Uuid;

/**
 * Specifies the interface for a proxy stub to a JobManager. The actual
 * JobManager implementation uses RMI export to allow remote
 * invocations on a JobManagerStub.
 */
public interface JobManager extends DistcompService {

    /**
     * Job manager state codes. Interface fields are implicitly public static final, so these
     * compile-time constants are inlined into callers, and changing a value means recompiling
     * every caller. The three values must stay distinct.
     */
    static final int RUNNING_STATE = 0;
    static final int PAUSED_STATE = 1;

    /**
     * A state in which the MJS cluster should not be used by any clients as it
     * is down or in the process of failing-over to a fail-over machine.
     */
    static final int UNAVAILABLE_STATE = 2;

    /**
     * Every method here is called through an RMI stub. A transport failure surfaces as
     * RemoteException, kept separate from MJSException, which carries errors reported by the
     * service itself.
     */
    JobIDAndMLType[] getJobs() throws RemoteException, MJSException;

    /**
     * Returns a two-dimensional result for the given state codes, unlike the flat array from
     * getJobs().
     */
    JobIDAndMLType[][] getJobs(int[] states) throws RemoteException, MJSException;

    /**
     * Causes the Job Manager to stop dequeuing new work.
     */
    void pauseQueue() throws RemoteException, MJSException;

    /**
     * Causes the Job Manager to start dequeuing work.
     */
    void resumeQueue() throws RemoteException, MJSException;

    /**
     * Returns the number of workers which are unassigned.
     */
    int getNumIdleWorkers() throws RemoteException, MJSException;

    /**
     * Returns the number of workers which are assigned.
     */
    int getNumBusyWorkers() throws RemoteException, MJSException;

    /**
     * Returns an array of references to the unassigned workers.
     */
    Worker[] getIdleWorkers() throws RemoteException, MJSException;

    /**
     * Returns an array of references to the workers which are assigned.
     */
    Worker[] getBusyWorkers() throws RemoteException, MJSException;

    /**
     * Gets the worker registration.
     *
     * @deprecated
     */
    @Deprecated
    WorkerRegistration getWorkerRegistration() throws RemoteException;

    /**
     * Gets the lookup URL for this job manager.
     */
    String getLookupURL() throws RemoteException, MJSException;

    /**
     * Promotes the <code>Worker</code> with the given UUID.
     */
    void promote(Uuid workerUuid) throws RemoteException, MJSException;

    /**
     * Perform a controlled demotion of the <code>Worker</code> with the given
     * UUID.
     */
    void demote(Uuid workerUuid) throws RemoteException, MJSException;

    /**
     * An attempt to unregister the worker from this service.
     *
     * @param workerUuid The UUID of the worker to remove
     *
     * @deprecated
     */
    @Deprecated
    void removeWorker(Uuid workerUuid) throws RemoteException, MJSException;

    /**
     * Determines whether this <code>JobManager</code> allows the use
     * of client-side cached passwords/tokens by the job submission machine.
     *
     * @return Returns true if use of client-side passwords/tokens is allowed.
     *         Otherwise, returns false.
     */
    boolean allowClientPasswordCache() throws RemoteException;

    /**
     * Determines whether web licensing is required by this jobmanager.
     * @return Returns true if web licensing is required
     *         Otherwise, returns false.
     */
    boolean requireWebLicensing() throws RemoteException;

    /**
     * Returns an array of <code>WorkerProperties</code> objects containing the
     * properties of all the workers that are unassigned.
     * @return <code>WorkeProperties</code> of idle workers,
     *         empty array if no workers are idle
     * @throws RemoteException , MJSException
     */
    WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException;

    /**
     * Returns an array of <code>WorkerProperties</code> objects containing the
     * properties of all the workers that are assigned.
     * @return <code>WorkeProperties</code> of busy workers,
     *         empty array if no workers are busy
     * @throws RemoteException , MJSException
     */
    WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException;

    /**
     * Gets a summary of the status of the worker pool associated with this job manager
     * @return <code>WorkerPoolSummary</code> summary of the pool status
     * @throws RemoteException MJSException
     */
    WorkerPoolSummary getWorkerPoolSummary() throws RemoteException, MJSException;

    String getClusterOperatingSystem() throws RemoteException, MJSException;

    MpiOption getMpiOption() throws RemoteException, MJSException;

    /**
     * Get summary information about the current workers and queue.
     * <p>
     * This method optionally returns information about selected jobs and tasks.
     *
     * @param selectedJobs the set of jobs for which information is required
     * or the empty set if none are required.
     * @param selectedTasks the set of tasks for which information is required
     * or the empty set if none are required.
     * @return the current queue and worker information.
     */
    JobManagerQueueInfo getQueueInfo(Set<Integer> selectedJobs, Set<Integer> selectedTasks) throws RemoteException, MJSException;

    ResizeInfo getResizeInfo() throws RemoteException, MJSException;

    /**
     * Capacity is passed as an int array here, while JobManagerConfiguration.setMaxCapacity takes
     * a String.
     */
    void setMaxCapacity(int[] maxCapacity) throws RemoteException, MJSException;

    ClientSessionInfo getClientSessionInfo() throws RemoteException, MJSException;

    String getDatabaseDirectory() throws RemoteException, MJSException;

    /**
     * @deprecated
     */
    @Deprecated
    void addQueueListener(QueueListener listener) throws MJSException, RemoteException;

    /**
     * @deprecated
     */
    @Deprecated
    void removeQueueListener(QueueListener listener) throws MJSException, RemoteException;
    
    /**
     * Unlike most methods here, register signals refusal with
     * RegistrationAuthority.RegistrationFailedException rather than MJSException, so callers must
     * handle that type separately. The public key travels with the worker references so both
     * arrive in one remote call.
     */
    JobManagerRegistrationInfo register(final RemoteWorker primaryRevWorker, final WorkerProxy primaryInvokerProxyWorker, final CryptoModule.Encryptor publicKey) throws RegistrationAuthority.RegistrationFailedException, RemoteException;

}
