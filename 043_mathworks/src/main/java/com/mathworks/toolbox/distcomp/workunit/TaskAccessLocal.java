/*
 * Declares the local-side task operations that move large data. Each takes an array of task Uuids.
 * Setters pass parallel LargeDataItem arrays and can fail with DataStoreException as well as
 * RemoteException. Getters return LargeDataItem arrays, except log output, which comes back as
 * Strings. TaskAccessProxy implements this by staging data in a data store and forwarding each
 * call to TaskAccessRemote.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface TaskAccessLocal extends TaskAccess,WorkUnitAccessLocal
{
    void setMLFunction(Uuid[] uuidArray, LargeDataItem[] mlFunction) throws RemoteException, DataStoreException;
    
    void setInputData(Uuid[] uuidArray, LargeDataItem[] inputData) throws RemoteException, DataStoreException;

    /**
     * Also declared to throw DataStoreException, because outputs and command window output are
     * staged in the data store before the remote call.
     */
    void submitResult(
        Uuid[] uuidArray,
        LargeDataItem[] outputData,
        byte[][] errorStruct,
        String[] errorMessage,
        String[] errorIdentifier,
        LargeDataItem[] commandWindowOutput,
        Worker[] worker) throws RemoteException, DataStoreException;

    LargeDataItem[] getMLFunction(Uuid[] uuidArray) throws RemoteException;
    
    LargeDataItem[] getInputData(Uuid[] uuidArray) throws RemoteException;
    
    LargeDataItem[] getOutputData(Uuid[] uuidArray) throws RemoteException;
    
    LargeDataItem[] getCommandWindowOutput(Uuid[] uuidArray) throws RemoteException;
    
    /**
     * Unlike the remote method of the same name, this returns decoded text rather than
     * LargeDataItem values.
     */
    String[] getLogOutput(Uuid[] uuidArray) throws RemoteException;
}
