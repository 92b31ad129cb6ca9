/*
 * In-process job access where each method takes an AuthorisationContext first, then the job IDs,
 * then a value array for setters and createTask, and declares RemoteException and MJSException. To
 * JobAccess it adds the authorised setters, batched task creation and submission, and LargeData
 * reads and writes of file dependencies, job-scope data and attached file paths. Each method here
 * has a namesake in JobAccessRemote, which replaces the leading context with a trailing credential
 * provider.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Local interface to Job object, where access is controlled through an
 * AuthorisationContext
 */
public interface JobAccessLocal extends JobAccess, WorkUnitAccessLocal {
    
    /**
     * The TaskInfo values arrive as a flat array and a flat Uuid[] comes back, unlike submit,
     * which takes a separate Uuid[] of task IDs for each job.
     */
    Uuid[] createTask( AuthorisationContext authContext,
                       Uuid[] jobIDs,
                       TaskInfo[] taskInfoArray )
    throws RemoteException, MJSException;
    
    /**
     * These three getters return LargeData rather than plain arrays; their remote forms also take
     * a DataStore.
     */
    LargeData[] getFileDepData( AuthorisationContext authContext, Uuid[] jobIDs )
    throws RemoteException, MJSException;
    
    LargeData[] getJobScopeData( AuthorisationContext authContext, Uuid[] jobIDs )
    throws RemoteException, MJSException;

    LargeData[] getAttachedFilePaths( AuthorisationContext authContext, Uuid[] jobIDs )
    throws RemoteException, MJSException;

    /**
     * Authorised users are set here with a context, but JobAccess.getAuthorisedUsers reads them
     * back with only the job IDs.
     */
    void setAuthorisedUsers( AuthorisationContext authContext,
                             Uuid[] jobIDs,
                             String[][] value )
    throws RemoteException, MJSException;
    
    void setAutoAttachFiles( AuthorisationContext authContext,
                             Uuid[] jobIDs,
                             boolean[] value )
    throws RemoteException, MJSException;
    
    /**
     * setFileDepData, setJobScopeData and setAttachedFilePaths take LargeData here but
     * TransferableData in JobAccessRemote.
     */
    void setFileDepData( AuthorisationContext authContext,
                         Uuid[] jobIDs,
                         LargeData[] data )
    throws RemoteException, MJSException;

    void setFileDepPathList( AuthorisationContext authContext,
                             Uuid[] jobIDs,
                             String[][] value )
    throws RemoteException, MJSException;
    
    void setAutoAttachedFileList( AuthorisationContext authContext,
                                  Uuid[] jobIDs,
                                  String[][] value )
    throws RemoteException, MJSException;
    
    void setJobScopeData( AuthorisationContext authContext,
                          Uuid[] jobIDs,
                          LargeData[] data )
    throws RemoteException, MJSException;

    void setAttachedFilePaths( AuthorisationContext authContext,
                               Uuid[] jobIDs,
                               LargeData[] data )
    throws RemoteException, MJSException;

    void setMaxWorkers( AuthorisationContext authContext,
                        Uuid[] jobIDs,
                        int[] value )
    throws RemoteException, MJSException;

    void setMinWorkers( AuthorisationContext authContext,
                        Uuid[] jobIDs,
                        int[] value )
    throws RemoteException, MJSException;

    void setNumThreads( AuthorisationContext authContext,
                        Uuid[] jobIDs,
                        int[] value )
    throws RemoteException, MJSException;

    void setPathList( AuthorisationContext authContext,
                      Uuid[] jobIDs,
                      String[][] value )
    throws RemoteException, MJSException;
    
    void setRestartWorker( AuthorisationContext authContext,
                           Uuid[] jobIDs,
                           boolean[] value )
    throws RemoteException, MJSException;
    
    void setTag( AuthorisationContext authContext,
                 Uuid[] jobIDs,
                 String[] value )
    throws RemoteException, MJSException;
    
    void setApiTag( AuthorisationContext authContext,
                    Uuid[] jobIDs,
                    String[] value )
    throws RemoteException, MJSException;
    
    /**
     * JobAccess.getUserName reads this value back without any context.
     */
    void setUserName( AuthorisationContext authContext,
                      Uuid[] jobIDs,
                      String[] value )
    throws RemoteException, MJSException;

    /**
     * taskIDs is one level deeper than Job.submit(Uuid[]), so each job ID gets its own list of
     * tasks; those IDs are of the type createTask returns.
     */
    void submit( AuthorisationContext authContext, 
                 Uuid[] jobIDs,
                 Uuid[][] taskIDs)
    throws RemoteException, MJSException;
    
}
