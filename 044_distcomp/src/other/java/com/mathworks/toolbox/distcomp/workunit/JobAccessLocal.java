package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This interface aggregates all of the various methods that can be called on a
 * given {@link com.mathworks.toolbox.distcomp.workunit.JobAccessProxy}.
 */
public interface JobAccessLocal
    extends JobAccess,
            WorkUnitAccessLocal
{
    /**
     * Creates tasks in the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to make the tasks in
     * @param newTasks the new tasks to add to the given jobs
     * @return the {@link net.jini.id.Uuid}s of the newly created tasks
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error while creating the tasks
     * @throws DataStoreException if too much data is passed in to this method
     * @throws JobStateException if the job upon which the operation is attempted
     * has transitioned out of the state necessary for the operation
     * @see JobAccess#createTask(Uuid[], TaskInfo[])
     */
    Uuid[] createTask(Uuid[] uuids, TaskInfo[] newTasks)
        throws AuthorisationFailedException, RemoteException, DataStoreException, JobStateException;

    /**
     * Gets the information for the files the given jobs depend on.
     * 
     * @param jobIDs the {@link net.jini.id.Uuid}s of the jobs for which information
     * is requested
     * @return the information for the files the jobs depend on
     * @throws AuthorisationFailedException one if more of the jobs cannot be retrieved
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error if something goes wrong
     * while looking up the information for files the jobs depend on
     * @see JobAccess#getFileDepData(Uuid[])
     */
    LargeDataItem[] getFileDepData(Uuid[] jobIDs)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Gets the job scope data for the given jobs.
     * 
     * @param jobIDs the {@link net.jini.id.Uuid}s of the jobs for which information
     * is requested
     * @return the job scope data for the given jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be retrieved
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error if something goes wrong
     * while looking up the job scope data
     * @see JobAccess#getJobScopeData(Uuid[])
     */
    LargeDataItem[] getJobScopeData(Uuid[] jobIDs)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the authorised users for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs for which the authorised
     * users are to be set
     * @param authUsers the users authorised to access the jobs with the given
     * {@link net.jini.id.Uuid}s
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setAuthorisedUsers(Uuid[] uuids, String[][] authUsers)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the file dependency information for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param depends the file dependency information for the specified jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     * @throws DataStoreException if too much data is passed in to this method
     */
    void setFileDepData(Uuid[] uuids, LargeDataItem[] depends)
        throws AuthorisationFailedException, RemoteException, DataStoreException;
    
    /**
     * Sets the file dependency path list for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param pathList the file dependency path list for the specified jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setFileDepPathList(Uuid[] uuids, String[][] pathList)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the job scope data for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param scopeData the job scope data for the specified jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     * @throws DataStoreException if too much data is passed in to this method
     */
    void setJobScopeData(Uuid[] uuids, LargeDataItem[] scopeData)
        throws AuthorisationFailedException, RemoteException, DataStoreException;
    
    /**
     * Sets the maximum number of workers that can be used by each of the given
     * jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param maxWorkers the maximum number of workers that can be used by each
     * of the specified jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setMaxWorkers(Uuid[] uuids, int[] maxWorkers)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the minimum number of workers that can be used by each of the given
     * jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param minWorkers the minimum number of workers that can be used by each
     * of the specified jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setMinWorkers(Uuid[] uuids, int[] minWorkers)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the descriptive name of each of the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param names the new descriptive names of the given jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setName(Uuid[] uuids, String[] names)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the list of paths to be added to the MATLAB<sup>TM</sup>
     * search path.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param pathList the list of paths to be added to the MATLAB<sup>TM</sup>
     * search path for the specified jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setPathList(Uuid[] uuids, String[][] pathList)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the worker restart policy for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param restartWorkers the worker restart policy for the given jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setRestartWorker(Uuid[] uuids, boolean[] restartWorkers)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the job tags for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param tags the job tags for the given jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setTag(Uuid[] uuids, String[] tags)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Sets the creator for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param names the creators for the given jobs
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setUserName(Uuid[] uuids, String[] names)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Submits the given jobs for execution.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to submit
     * @param workersToUseIDs the workers each job should use
     * @throws AuthorisationFailedException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void submit(Uuid[] uuids, Uuid[][] workersToUseIDs)
        throws AuthorisationFailedException, RemoteException;
}
