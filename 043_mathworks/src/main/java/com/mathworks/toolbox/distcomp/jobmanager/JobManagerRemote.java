package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.DistcompServiceRemote;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Server-side contract. The create methods take the JobInfo that JobManagerProxy sends, which is a
 * JobInfoForCreation carrying a data store proxy. They throw only RemoteException, because the
 * data store work has already finished on the client.
 */
public interface JobManagerRemote extends JobManager, DistcompServiceRemote {
	
	/**
	 * Create a job.
   *
   * @param		jobToCreate  JobInfo object describing the job to create
   * @return 	a Uuid that acts as the job's externally visible ID
   * @throws	RemoteException
	 */
	public Uuid createJob(JobInfo jobToCreate) throws RemoteException;
	
	/**
	 * Create a parallel job.
   *
   * @param		jobToCreate  JobInfo object describing the job to create
   * @return 	a Uuid that acts as the job's externally visible ID
   * @throws	RemoteException
	 */
	public Uuid createParallelJob(JobInfo jobToCreate) throws RemoteException;
	
	/**
	 * Create a MATLAB pool job.
	 * 
   * @param		jobToCreate  JobInfo object describing the job to create
   * @return 	a Uuid that acts as the job's externally visible ID
   * @throws	RemoteException
	 */
	public Uuid createMatlabPoolJob(JobInfo jobToCreate, byte[] nopFunction, byte[] emptyCell) throws RemoteException;
	
	/**
	 * Simple test method to verify two-way connectivity between JobManager and client.
	 * When the JobManager server calls back onto the client, the client should call 
	 * the testCommunication() method of the supplied CommTestInfo object.
	 * 
	 * @param commTestInfo
	 * @throws RemoteException
	 */
	public void testTwoWayCommunication(CommTestInfo commTestInfo) throws RemoteException;
}
