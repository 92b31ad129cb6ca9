/*
 * Declares the job operations that need an AuthorisationContext, on top of those inherited from
 * JobAccess and WorkUnitAccessLocal. Each one names its jobs by a Uuid array and takes the context
 * as its first argument. JobAccessProxy runs each one for the context's current user and sends
 * credentials with the remote call. Methods that carry LargeData also declare DataStoreException,
 * because their data passes through the data store.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Local interface implemented by any JobAccess service.
 */
public interface JobAccessLocal extends JobAccess, WorkUnitAccessLocal {
    
    /**
     * JobAccessProxy accepts a null workersToUseIDs here; a non-null array is passed on unchanged
     * alongside jobs.
     */
    public abstract void submit(AuthorisationContext context,
            Uuid[] jobs, Uuid[][] workersToUseIDs) throws AuthorisationFailedException, RemoteException, MJSException;

    
    /**
     * A null authorisedUsers is accepted, and the proxy replaces it with one empty user list per
     * job.
     */
    public abstract void setAuthorisedUsers(AuthorisationContext context,
            Uuid[] jobs,
            String[][] authorisedUsers) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    /**
     * The proxy uploads fileDependencies to the data store before the authorised remote call, and
     * that step is where a DataStoreException can arise.
     */
    public abstract void setFileDepData(AuthorisationContext context,
            Uuid[] jobs,
            LargeData[] fileDependencies) throws AuthorisationFailedException, RemoteException, DataStoreException, MJSException;
    
    
    /**
     * Returns the items after the proxy has fetched them back from the data store. Unlike the
     * setter, this read path declares no DataStoreException.
     */
    public abstract LargeData[] getFileDepData(AuthorisationContext context, Uuid[] jobs) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    public abstract void setFileDepPathList(AuthorisationContext context,
            Uuid[] jobs,
            String[][] pathList) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    public abstract void setJobScopeData(AuthorisationContext context,
            Uuid[] jobs,
            LargeData[] data) throws AuthorisationFailedException, RemoteException, DataStoreException, MJSException;
    
    
    public abstract LargeData[] getJobScopeData(AuthorisationContext context, Uuid[] jobs) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    /**
     * The proxy sends these counts unchanged and does no range check of its own.
     */
    public abstract void setMaxWorkers(AuthorisationContext context,
            Uuid[] jobs,
            int[] maxWorkers) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    public abstract void setMinWorkers(AuthorisationContext context,
            Uuid[] jobs,
            int[] minWorkers) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    public abstract void setPathList(AuthorisationContext context,
            Uuid[] jobs,
            String[][] pathList) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    public abstract void setRestartWorker(AuthorisationContext context,
            Uuid[] jobs,
            boolean[] restartWorker) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    public abstract void setTag(AuthorisationContext context,
            Uuid[] jobs,
            String[] value) throws AuthorisationFailedException, RemoteException, MJSException;
    
    public abstract void setApiTag(AuthorisationContext context,
            Uuid[] jobs,
            String[] value) throws AuthorisationFailedException, RemoteException, MJSException;

    
    public abstract void setUserName(AuthorisationContext context,
            Uuid[] jobs,
            String[] value) throws AuthorisationFailedException, RemoteException, MJSException;



    /**
     * Large inputs held in taskInfos are moved to the data store before the remote call, and
     * JobStateException is declared alongside the other failures.
     */
    public abstract Uuid[] createTask(AuthorisationContext context, Uuid[] jobs, TaskInfo[] taskInfos)  throws AuthorisationFailedException, RemoteException, DataStoreException, JobStateException, MJSException;

}
