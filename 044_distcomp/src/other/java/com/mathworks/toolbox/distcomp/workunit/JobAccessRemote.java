package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This interface aggregates all of the various methods that can be called on a
 * given {@link com.mathworks.toolbox.distcomp.workunit.JobAccessImpl}.
 */
public interface JobAccessRemote
    extends JobAccess,
            WorkUnitAccessRemote
{
    /**
     * Creates tasks in the given jobs.
     * 
     * @param dataStore the data store to use for storing and retrieving large data
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to make the tasks in
     * @param newTasks the new tasks to add to the given jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @return the {@link net.jini.id.Uuid}s of the newly created tasks
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error while creating the tasks
     * @see JobAccess#createTask(Uuid[], TaskInfo[])
     */
    Uuid[] createTask(final DataStore dataStore,
                      Uuid[] uuids,
                      TaskInfo[] newTasks,
                      CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Gets the information for the files the given jobs depend on.
     * 
     * @param dataStore the data store to use for storing and retrieving large data
     * @param jobIDs the {@link net.jini.id.Uuid}s of the jobs for which information
     * is requested
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @return the information of the files the jobs depend on
     * @throws AuthorisationWrapperException one if more of the jobs cannot be retrieved
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error if something goes wrong
     * while looking up the information for files the jobs depend on
     * @see JobAccess#getFileDepData(Uuid[])
     */
    LargeDataItem[] getFileDepData(DataStore dataStore,
                                   Uuid[] jobIDs,
                                   CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Gets the job scope input data for the given jobs.
     * 
     * @param dataStore the data store to use for storing and retrieving large data
     * @param jobIDs the {@link net.jini.id.Uuid}s of the jobs for which information
     * is requested
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @return the job scope data for the given jobs
     * @throws AuthorisationWrapperException one if more of the jobs cannot be retrieved
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error if something goes wrong
     * while looking up the job scope data
     * @see JobAccess#getJobScopeData(Uuid[])
     */
    LargeDataItem[] getJobScopeData(DataStore dataStore,
                                    Uuid[] jobIDs,
                                    CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the authorised users for the given jobs.
     * 
     * @param jobIDs the {@link net.jini.id.Uuid}s of the jobs for which the authorised
     * users are to be set
     * @param authUsers the users authorised to access the jobs with the given
     * {@link net.jini.id.Uuid}s
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setAuthorisedUsers(Uuid[] jobIDs,
                            String[][] authUsers,
                            CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the file dependency information for the given jobs.
     * 
     * @param dataStore the data store to use for storing and retrieving large data
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param depends the file dependency information for the specified jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setFileDepData(DataStore dataStore,
                        Uuid[] uuids,
                        LargeDataItem[] depends,
                        CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the file dependency path list for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param pathList the file dependency path list for the specified jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setFileDepPathList(Uuid[] uuids,
                            String[][] pathList,
                            CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the job scope input data for the given jobs.
     * 
     * @param dataStore the data store to use for storing and retrieving large data
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param scopeData the job scope data for the specified jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setJobScopeData(DataStore dataStore,
                         Uuid[] uuids,
                         LargeDataItem[] scopeData,
                         CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the maximum number of workers that can be used by each of the given
     * jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param maxWorkers the maximum number of workers that can be used by each
     * of the specified jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setMaxWorkers(Uuid[] uuids,
                       int[] maxWorkers,
                       CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the minimum number of workers that can be used by each of the given
     * jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param minWorkers the minimum number of workers that can be used by each
     * of the specified jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setMinWorkers(Uuid[] uuids,
                       int[] minWorkers,
                       CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the descriptive name of each of the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param names the new descriptive names of the given jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setName(Uuid[] uuids,
                 String[] names,
                 CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the list of paths to be added to the MATLAB<sup>TM</sup>
     * search path for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param pathList the list of paths to be added to the MATLAB<sup>TM</sup>
     * search path for the specified jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setPathList(Uuid[] uuids,
                     String[][] pathList,
                     CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the worker restart policy for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param restartWorkers the worker restart policy for the given jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setRestartWorker(Uuid[] uuids,
                          boolean[] restartWorkers,
                          CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the job tags for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param tags the job tags for the given jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setTag(Uuid[] uuids,
                String[] tags,
                CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Sets the creator for the given jobs.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to modify
     * @param names the creators of the given jobs
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void setUserName(Uuid[] uuids,
                     String[] names,
                     CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;

    /**
     * Submits the given jobs for execution.
     * 
     * @param uuids the {@link net.jini.id.Uuid}s of the jobs to submit
     * @param workersToUseIDs list of workers each job should use
     * @param credentialProviderLocal an object that provides access to
     * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.Credentials}
     * @throws AuthorisationWrapperException one if more of the jobs cannot be edited
     * because the current authenticated user does not have the required
     * permissions
     * @throws RemoteException if there is an internal error
     */
    void submit(Uuid[] uuids,
                Uuid[][] workersToUseIDs,
                CredentialProviderLocal credentialProviderLocal)
        throws AuthorisationWrapperException, RemoteException;
}
