package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;

import java.rmi.RemoteException;

/**
 * This interface represents a view of a job manager which is capable of reading its state but not
 * actually modifying it.
 */
public interface ReadOnlyJobManagerClient {
    /**
     * Returns metadata about all the jobs which exist on this job manager.
     *
     * @return An array of {@link com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType}
     *      objects, one for each of the jobs on this job manager. If there are no jobs,
     *      this method returns an empty array.
     *
     * @throws RemoteException if there is a problem communicating with the job manager.
     * @throws MJSException if there is a problem obtaining the job metadata from the job
     *      manager.
     */
    JobIDAndMLType[] getJobs() throws RemoteException, MJSException;

    /**
     * Returns metadata about a set of jobs which exist on this job manager.
     *
     * @param jobIDs An array whose elements are the IDs of the jobs on this job manager
     * whose metadata is needed.
     *
     * @return A matrix of {@link com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType}
     *      objects, one row for each element of the <code>jobIDs</code> array.
     *
     * @throws RemoteException if there is a problem communicating with the job manager.
     * @throws MJSException if there is a problem obtaining the job metadata from the job
     *      manager.
     */
    JobIDAndMLType[][] getJobs(int[] jobIDs) throws RemoteException, MJSException;

    /**
     * @return an interface for reading job state from the job manager as if a client.
     */
    ReadOnlyClientJobAccess getReadOnlyJobAccess() throws RemoteException, MJSException;

    /**
     * @return an interface for reading task state from the job manager as if a client.
     */
    ReadOnlyClientTaskAccess getReadOnlyTaskAccess() throws RemoteException, MJSException;

    /**
     * Returns an interface for reading the state of simultaneous-tasks jobs from the job manager
     * as if a client. Like the other accessors, it can fail with RemoteException on a
     * communication problem, or with MJSException if the job manager cannot supply it.
     */
    ReadOnlyClientSimultaneousTasksJobAccess getReadOnlySimultaneousTasksJobAccess()
        throws RemoteException, MJSException;

    /**
     * Disposes the job manager.
     */
    void dispose() throws RemoteException, MJSException;

    /**
     * @return The name of the job manager.
     */
    String getName() throws RemoteException;

    /**
     * @return <code>true</code> if the job manager requires web licensing.
     */
    boolean requireWebLicensing() throws RemoteException;

    /**
     * Updates the stored credentials for this job manager.
     * 
     * @param userCredentials The user credentials to be used.
     */
    void updateStorageCredentials(UserCredentials userCredentials) throws MJSException, RemoteException;

    /**
     * @return The number of currently idle workers.
     */
    int getNumIdleWorkers() throws RemoteException, MJSException;

    /**
     * @return The number of currently busy workers.
     */
    int getNumBusyWorkers() throws RemoteException, MJSException;

    /**
     * @return An array of {@link com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties}
     *         objects describing the state of all the currently idle workers in the pool. This may
     *         not be synchronized exactly with the return value of {@link #getNumIdleWorkers()}.
     */
    WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException;

    /**
     * @return An array of {@link com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties}
     *         objects describing the state of all the currently busy workers in the pool. This may
     *         not be synchronized exactly with the return value of {@link #getNumBusyWorkers()}.
     */
    WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException;

    /**
     * @return The lookup URL used by scheduler components to find this job manager.
     */
    String getLookupURL() throws RemoteException;

    /**
     * @return The hostname or IP address that this job manager is using.
     */
    String getHostName() throws RemoteException;

    /**
     * @return A string describing the type of machines that this job manager is using.
     */
    String getComputerMLType() throws RemoteException;

    /**
     * @return The MATLAB root to use on the cluster.
     */
    String getClusterMatlabRoot() throws RemoteException;

    /**
     * @return True if secure communication is being used; false otherwise.
     */
    boolean isUsingSecureCommunication() throws RemoteException;
}
