package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This is the remote side of JobAccessProxy. Methods that move large data take the DataStoreProxy
 * supplied by the client proxy as their first argument.
 */
public interface JobAccessRemote extends JobAccess, WorkUnitAccessRemote {

    // Job SET commands
    public void setUserName(Uuid[] workUnits, String[] userNames) throws RemoteException;

    // Setter methods for the JobInfo fields
    public void setFileDepData(DataStoreProxy proxy, Uuid[] jobs, LargeDataItem[] largeDataItems) throws RemoteException;

    public void setJobScopeData(DataStoreProxy proxy, Uuid[] jobs, LargeDataItem[] largeDataItems) throws RemoteException;

    // Task creation
    public Uuid[] createTask(DataStoreProxy storeProxy, Uuid[] jobs, TaskInfo[] tasksInfos) throws RemoteException;

    /**
     * GET methods
     */
    // Job get methods for the JobInfo fields that need a proxy. The other get methods
    // for the JobInfo fields are in the parent interfaces
    public LargeDataItem[] getFileDepData(DataStoreProxy proxy, Uuid[] jobs) throws RemoteException;

    /**
     * The returned items are passed through getLargeOutputsFromDataStore on the client before use.
     */
    public LargeDataItem[] getJobScopeData(DataStoreProxy proxy, Uuid[] jobs) throws RemoteException;

}
