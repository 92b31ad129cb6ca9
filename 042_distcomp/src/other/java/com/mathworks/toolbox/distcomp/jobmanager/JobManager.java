package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This interface defines the capabilities of the
 * JobManager.
 */

public interface JobManager extends DistcompService {

    /**
     * Integer state codes for the job manager. Callers compare plain int values, so renumbering
     * these changes what existing values mean.
     */
    public static final int RUNNING_STATE = 0;
    /**
     * Distinct from RUNNING_STATE.
     */
    public static final int PAUSED_STATE = 1;
    /**
     * Distinct from both states above.
     */
    public static final int UNAVAILABLE_STATE = 2;

    /**
     * Get the jobs that this manager manages.
     **/
    public JobIDAndMLType[] getJobs() throws RemoteException,
            WorkUnitStorageException;

    /**
     * Get the jobs that this manager manages and which are in the
     * specified states.
     **/
    public JobIDAndMLType[][] getJobs(final int[] stateArr)
            throws RemoteException, WorkUnitStorageException;

    /**
     * pause the execution queue (i.e. all tasks are to remain queued).
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public void pauseQueue() throws RemoteException, MJSException;

    /**
     * Resume the execution queue (i.e. the queued tasks are allowed to proceed).
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public void resumeQueue() throws RemoteException, MJSException;

    /**
     * get the job access for this job manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public JobAccessLocal getJobAccess() throws RemoteException, MJSException;

    /**
     * get the parallel job access for this job manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public ParallelJobAccessLocal getParallelJobAccess()
            throws RemoteException, MJSException;

    /**
     * get the task access for this job manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public TaskAccessLocal getTaskAccess() throws RemoteException, MJSException;

    /**
     * Get the number of idle workers managed by this job manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     */
    public int getNumIdleWorkers() throws RemoteException;

    /**
     * Get the number of busy workers managed by this job manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     */
    public int getNumBusyWorkers() throws RemoteException;

    /**
     * Get the array of idle worker references managed by this job manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     */
    public Worker[] getIdleWorkers() throws RemoteException;

    /**
     * Get the array of busy worker references managed by this job manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     */
    public Worker[] getBusyWorkers() throws RemoteException;

    /**
     * Accesses the WorkerRegistration for this JobManager so that new workers
     * can register with the JobManager.
     * 
     * @throws RemoteException
     *             if there is a problem with the RMI call.
     */
    public WorkerRegistration getWorkerRegistration() throws RemoteException;

    /**
     * Returns whether this job manager allows clients to cache
     * credentials.
     */
    boolean allowClientPasswordCache() throws RemoteException;

    /**
     * Returns whether this job manager should use web based licensing.
     */
    public boolean requireWebLicensing() throws RemoteException;

    /**
     * promote a worker, identified with the given id, to the busy
     * state.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public void promote(final Uuid id) throws RemoteException, MJSException;

    /**
     * demote a worker, identified with the given id, from the busy
     * state.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public void demote(final Uuid id) throws RemoteException, MJSException;

    /**
     * Get the URL of the lookup service that this manager has
     * registered with.
     * 
     * @throws RemoteException
     *             when interacting with the remote service fails
     */
    public String getLookupURL() throws RemoteException;

    /**
     * Remove the worker identified by a given Uuid from this job
     * manager.
     * 
     * @throws RemoteException
     *             if interacting with the remote service fails
     * @throws MJSException
     *             if some other error occurs
     */
    public void removeWorker(final Uuid workerID) throws RemoteException,
            MJSException;
    
    /**
     * Returns properties describing the idle workers managed by this job manager.
     */
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException;
    
    /**
     * Returns properties describing the busy workers managed by this job manager.
     */
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException;

}
