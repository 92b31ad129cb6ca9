package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * As a DistcompService subtype, implementations must also provide that interface's members.
 */
public interface JobManager extends DistcompService {

    /**
     * Job manager state codes. They are plain ints compared by value, so changing a value changes
     * the meaning of any int already stored or sent.
     */
    public final static int RUNNING_STATE = 0;
    public final static int PAUSED_STATE = 1;
    public final static int UNAVAILABLE_STATE = 2;

    /**
     * Every method declares RemoteException, so any call can fail in transport, and callers must
     * handle that as well as MJSException.
     */
    public JobIDAndMLType[] getJobs() throws RemoteException, MJSException;

    public JobIDAndMLType[][] getJobs(int[] sortByState) throws RemoteException, MJSException;

    public void pauseQueue() throws RemoteException, MJSException;

    public void resumeQueue() throws RemoteException, MJSException;

    public int getNumIdleWorkers() throws RemoteException, MJSException;

    public int getNumBusyWorkers() throws RemoteException, MJSException;

    public Worker[] getIdleWorkers() throws RemoteException, MJSException;

    public Worker[] getBusyWorkers() throws RemoteException, MJSException;

    /**
     * This and allowClientPasswordCache declare only RemoteException, never MJSException.
     */
    public WorkerRegistration getWorkerRegistration() throws RemoteException;

    public String getLookupURL() throws RemoteException, MJSException;

    public void promote(Uuid jobuuid) throws RemoteException, MJSException;

    public void demote(Uuid jobuuid) throws RemoteException, MJSException;

    /**
     * Remove a worker from the worker registry of the job manager.
     * 
     * @param uuid
     *            The ID of the worker to be removed.
     */
    public void removeWorker(Uuid uuid) throws RemoteException, MJSException;

    /**
     * Interface methods are public and abstract in any case. The missing modifier here makes no
     * difference from the methods around it.
     */
    boolean allowClientPasswordCache() throws RemoteException;

    /**
     * Check with the job manager whether or not web based licensing is required
     * for the cluster.
     * 
     * @return a boolean specifying whether web based licensing is required
     */
    public boolean requireWebLicensing() throws RemoteException;

    /**
     * Returns an array of worker properties for all the idle workers.
     * 
     * @return an array of worker properties for all the idle workers.
     */
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException;

    /**
     * Returns an array of worker properties for all the busy workers.
     * 
     * @return an array of worker properties for all the busy workers.
     */
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException;

    /**
     * Get the type of MPI implementation which this job manager's workers are
     * expected to have.
     */
    public MpiOption getMpiOption() throws RemoteException, MJSException;

    /**
     * Gets information about the job queue.
     * 
     * @return JobManagerQueueInfo
     */
    public JobManagerQueueInfo getQueueInfo(int[] filterJobStates, int[] filterJobInfo) throws RemoteException, MJSException;
}
