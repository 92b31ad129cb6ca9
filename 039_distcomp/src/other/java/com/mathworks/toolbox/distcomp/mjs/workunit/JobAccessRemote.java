/*
 * Remote job access that matches JobAccessLocal method for method, with authorisation given by a
 * CredentialProviderLocal as the last argument instead of a context as the first. Failures are
 * declared as TransferableMJSException instead of MJSException, alongside RemoteException. Bulk
 * data differs in both directions. Reads of file dependencies, job-scope data and attached file
 * paths take a DataStore first. Writes send TransferableData[] where the local form takes
 * LargeData[].
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Remote interface to Job object, where access is controlled through a
 * credential provider
 */
public interface JobAccessRemote extends JobAccess, WorkUnitAccessRemote {

    /**
     * TaskInfo entries can come from FailedTaskInfo.toTaskInfo, which leaves out the command
     * window output field.
     */
    Uuid[] createTask( Uuid[] jobIDs,
                       TaskInfo[] taskInfoArray,
                       CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    /**
     * dataStore comes first only in these three reads; the local getters put an
     * AuthorisationContext in that position and take no DataStore.
     */
    LargeData[] getFileDepData( DataStore dataStore,
                                Uuid[] jobIDs,
                                CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    LargeData[] getJobScopeData( DataStore dataStore,
                                 Uuid[] jobIDs,
                                 CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    LargeData[] getAttachedFilePaths( DataStore dataStore,
                                      Uuid[] jobIDs,
                                      CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    /**
     * value holds one String[] of users per job ID, as in the local setter, with the credential
     * provider after it.
     */
    void setAuthorisedUsers( Uuid[] jobIDs,
                             String[][] value,
                             CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    void setAutoAttachFiles( Uuid[] jobIDs,
                             boolean[] value,
                             CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    /**
     * Writes send TransferableData rather than LargeData, while the reads above still return
     * LargeData, so the two directions use different data types.
     */
    void setFileDepData( Uuid[] jobIDs,
                         TransferableData[] txData,
                         CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    void setFileDepPathList( Uuid[] jobIDs,
                             String[][] value,
                             CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    void setAutoAttachedFileList( Uuid[] jobIDs,
                                  String[][] value,
                                  CredentialProviderLocal credProvLocal)
    throws RemoteException, TransferableMJSException;
    
    void setJobScopeData( Uuid[] jobIDs,
                          TransferableData[] txData,
                          CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    void setAttachedFilePaths( Uuid[] jobIDs,
                               TransferableData[] txData,
                               CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    /**
     * Worker and thread counts are sent as one int per job ID, paired by index with jobIDs.
     */
    void setMaxWorkers( Uuid[] jobIDs,
                        int[] value,
                        CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    void setMinWorkers( Uuid[] jobIDs,
                        int[] value,
                        CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    void setNumThreads( Uuid[] jobIDs,
                        int[] value,
                        CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;

    void setPathList( Uuid[] jobIDs,
                      String[][] value,
                      CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    void setRestartWorker( Uuid[] jobIDs,
                           boolean[] value,
                           CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    /**
     * setTag and setApiTag declare TransferableMJSException here, although Job.setTag and
     * Job.setApiTag declare no checked exception.
     */
    void setTag( Uuid[] jobIDs,
                 String[] value,
                 CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    void setApiTag( Uuid[] jobIDs,
                    String[] value,
                    CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    void setUserName( Uuid[] jobIDs,
                      String[] value,
                      CredentialProviderLocal credProvLocal )
    throws RemoteException, TransferableMJSException;
    
    /**
     * submit takes a separate Uuid[] of task IDs for each job, as the local form does, with the
     * credentials last; those IDs are of the type createTask returns.
     */
    void submit( Uuid[] jobIDs,
                 Uuid[][] taskIDs,
                 CredentialProviderLocal credProvLocal)
    throws RemoteException, TransferableMJSException;
    
}
