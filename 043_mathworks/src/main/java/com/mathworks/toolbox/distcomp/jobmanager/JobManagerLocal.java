package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.DistcompServiceLocal;
import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Client-side contract for a job manager. Unlike JobManagerRemote, the create methods can also
 * throw DataStoreException, because JobManagerProxy writes large job inputs to the data store
 * before it makes the remote call.
 */
public interface JobManagerLocal extends JobManager, DistcompServiceLocal {
	
	/**
	 * Create a job.
   *
   * @param		jobToCreate  JobInfo object describing the job to create
   * @return 	a Uuid that acts as the job's externally visible ID
   * @throws 	DataStoreException 
   * @throws	RemoteException
	 */
	public Uuid createJob(JobInfo jobToCreate) throws RemoteException, DataStoreException;

	/**
	 * Create a parallel job.
   *
   * @param		jobToCreate  JobInfo object describing the job to create
   * @return 	a Uuid that acts as the job's externally visible ID
   * @throws 	DataStoreException 
   * @throws	RemoteException
	 */
	public Uuid createParallelJob(JobInfo jobToCreate) throws RemoteException, DataStoreException;
	
	/**
	 * Create a MATLAB pool job.
	 * 
   * @param		jobToCreate  JobInfo object describing the job to create
   * @return 	a Uuid that acts as the job's externally visible ID
   * @throws	RemoteException
   * @throws	DataStoreException
	 */
	public Uuid createMatlabPoolJob(JobInfo jobToCreate, byte[] nopFunction, byte[] emptyCell) throws RemoteException, DataStoreException;
}
