/*
 * Remote-side counterpart of TaskAccessLocal: each large-data operation takes a DataStoreProxy as
 * its first argument, which TaskAccessProxy fills from getDataStoreProxy(). getLogOutput returns
 * LargeDataItem[] here, which the proxy converts to String[]. None of these methods declares
 * DataStoreException, only RemoteException.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface TaskAccessRemote extends TaskAccess,WorkUnitAccessRemote
{
    void setMLFunction(DataStoreProxy remoteInputDataStore, Uuid[] uuidArray, LargeDataItem[] mlFunction) throws RemoteException;    
    void setInputData(DataStoreProxy remoteInputDataStore, Uuid[] uuidArray, LargeDataItem[] inputData) throws RemoteException;
    
    /**
     * When called from TaskAccessProxy, the three error arrays arrive non-null, since that proxy
     * replaces a null array with an array of nulls.
     */
    void submitResult(
        DataStoreProxy remoteInputDataStore,
        Uuid[] uuidArray,
        LargeDataItem[] outputData,
        byte[][] errorStruct,
        String[] errorMessage,
        String[] errorIdentifier,
        LargeDataItem[] commandWindowOutput,
        Worker[] worker) throws RemoteException;

    LargeDataItem[] getMLFunction(DataStoreProxy remoteInputDataStore, Uuid[] uuidArray) throws RemoteException;
    LargeDataItem[] getInputData(DataStoreProxy remoteInputDataStore, Uuid[] uuidArray) throws RemoteException;
    LargeDataItem[] getOutputData(DataStoreProxy remoteInputDataStore, Uuid[] uuidArray) throws RemoteException;
    LargeDataItem[] getCommandWindowOutput(DataStoreProxy remoteInputDataStore, Uuid[] uuidArray) throws RemoteException;
    
    LargeDataItem[] getLogOutput(DataStoreProxy remoteInputDataStore, Uuid[] uuidArray) throws RemoteException;
}
