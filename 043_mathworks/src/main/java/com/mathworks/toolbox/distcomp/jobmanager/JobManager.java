package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Client-facing API for the job manager.
 * 
 */
public interface JobManager extends DistcompService {
    /** The job manager's task queue is processing tasks. */
    public static final int RUNNING_STATE = 0;

    /** The job manager's task queue is paused. Tasks will not be processed. */
    public static final int PAUSED_STATE = 1;

    /** The job manager is unavailable. Neither jobs nor tasks will be processed. */
    public static final int UNAVAILABLE_STATE = 2;

    /**
     * Returns identifying information for all of the jobs managed by this job
     * manager.
     * 
     * @return job identification information
     * 
     * @throws RemoteException
     */
    public abstract JobIDAndMLType[] getJobs() throws RemoteException;

    /**
     * Returns identifying information for all jobs managed by this job manager in
     * the specified states.
     * 
     * @param states
     *            array of job states to return jobs for
     * 
     * @return job identification information
     * 
     * @throws RemoteException
     */
    public abstract JobIDAndMLType[][] getJobs(final int[] states) throws RemoteException;

    /**
     * Put this job manager into a paused state, during which tasks will not be
     * transferred to workers.
     * 
     * @throws RemoteException
     */
    public abstract void pauseQueue() throws RemoteException;

    /**
     * Take this job manager out of a paused state, and begin processing tasks.
     * 
     * @throws RemoteException
     */
    public abstract void resumeQueue() throws RemoteException;

    /**
     * Gets the job access object for this job manager.
     * 
     * @return Job access object.
     * 
     * @throws RemoteException
     */
	public abstract JobAccessLocal getJobAccess() throws RemoteException;

	/**
	 * Gets the parallel job access object for this job manager.
	 * 
	 * @return Job access object.
	 * 
	 * @throws RemoteException
	 */
	public abstract ParallelJobAccessLocal getParallelJobAccess() throws RemoteException;

    /**
     * Gets the task access object for this job manager.
     * 
     * @return Task access object.
     * 
     * @throws RemoteException
     */
	public abstract TaskAccessLocal getTaskAccess() throws RemoteException;

	/**
	 * Gets the number of idle workers that this job manager has access to.
	 * 
     * @return number of idle workers.
     * 
     * @throws RemoteException
	 */
	public abstract int getNumIdleWorkers() throws RemoteException;

	/**
	 * Gets the number of busy workers that this job manager has access to.
	 * 
     * @return number of busy workers.
     * 
     * @throws RemoteException
	 */
	public abstract int getNumBusyWorkers() throws RemoteException;

	/**
	 * Gets the idle workers that are registered with the worker pool.
	 * 
	 * @return Array of idle workers.
     * 
     * @throws RemoteException
	 */
	public abstract Worker[] getIdleWorkers() throws RemoteException;

	/**
	 * Gets the busy workers that are registered with the worker pool.
	 * 
     * @return Array of busy workers.
     * 
     * @throws RemoteException
	 */
	public abstract Worker[] getBusyWorkers() throws RemoteException;
	
	/**
	 * Gets the WorkerRegistration object for this job manager.
	 * @return WorkerRegistration object
	 * @throws RemoteException
	 */
	public abstract WorkerRegistration getWorkerRegistration() throws RemoteException;
	
	/**
	 * Gets the lookup URL that the job manager is registered in.
	 * @throws RemoteException
	 */
	public abstract String getLookupURL() throws RemoteException;

	/**
	 * Promotes a job in the queue by swapping its queue position with the job queued 
	 * immediately before it. If the job is the oldest job in the queue, it stays in 
	 * that position.
	 * 
	 * @param ID
	 *            job ID
	 * 
	 * @throws RemoteException
	 */
    public abstract void promote(Uuid ID) throws RemoteException;

    /**
     * Demotes a job in the queue by swapping its queue position with the job
     * queued immediately after it. If the job is the newest job in the queue,
     * it stays in that position.
     * 
     * @param ID
     *            job ID
     * 
     * @throws RemoteException
     */
    public abstract void demote(Uuid ID) throws RemoteException;

    /**
     * Removes the specified worker from the worker pool.
     * 
     * @param ID
     *            worker ID
     * 
     * @throws RemoteException
     */
    public abstract void removeWorker(Uuid ID) throws RemoteException;

}
