/*
 * Declares the large-data job operations without a DataStoreProxy parameter, which is unlike the
 * JobAccessImpl methods of the same names. The two setters and createTask may also throw
 * DataStoreException, and createTask may throw JobStateException as well.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Extends JobAccess to add local versions of the methods which transfer large amounts of data.
 */
public interface JobAccessLocal extends JobAccess, WorkUnitAccessLocal {

    void setFileDepData( Uuid[] targetIDs,
                         LargeDataItem[] fileDepData ) throws RemoteException, DataStoreException;

    void setJobScopeData( Uuid[] targetIDs,
                          LargeDataItem[] jobScopeData ) throws RemoteException, DataStoreException;

    Uuid[] createTask( Uuid[] targetIDs,
                       TaskInfo[] taskInfo ) throws RemoteException, DataStoreException, JobStateException;

    LargeDataItem[] getFileDepData( Uuid[] targetIDs ) throws RemoteException;

    LargeDataItem[] getJobScopeData( Uuid[] targetIDs ) throws RemoteException;
    
    /**
     * Declared here again with the same signature as JobAccessImpl.setUserName.
     */
    void setUserName(final Uuid[] targetIDs, final String[] userNames) throws RemoteException;
    
}
