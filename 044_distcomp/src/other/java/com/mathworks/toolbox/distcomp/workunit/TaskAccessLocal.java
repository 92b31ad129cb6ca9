/*
 * Declares the client-side, batch form of task access: every method takes an array of task Uuids
 * and, for setters, a parallel array of values, so one call covers several tasks. TaskAccessProxy
 * implements it by forwarding each call to TaskAccessRemote, adding its data store for large items
 * and, for all but getLogOutput, the current user's credentials.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * The client-side (proxy) interface for accessing Task information.
 */

public interface TaskAccessLocal extends TaskAccess, WorkUnitAccessLocal {

    public LargeDataItem[]  getCommandWindowOutput(Uuid[] tasks) throws AuthorisationFailedException, RemoteException;
    
    public LargeDataItem[]  getInputData(Uuid[] tasks) throws AuthorisationFailedException, RemoteException;
    
    /**
     * Unlike the other getters this declares no AuthorisationFailedException; the proxy fetches
     * one data-store item per handle, decodes its bytes into a String with the platform default
     * charset and deletes the item after reading.
     */
    public String[]         getLogOutput(Uuid[] tasks) throws RemoteException;
    
    public LargeDataItem[]  getMLFunction(Uuid[] tasks) throws AuthorisationFailedException, RemoteException;
    
    public LargeDataItem[]  getOutputData(Uuid[] tasks) throws AuthorisationFailedException, RemoteException;
    
    public void setCaptureCommandWindowOutput(Uuid[] tasks, boolean[] captureOutput) throws AuthorisationFailedException, RemoteException;

    public void setInputData(Uuid[] tasks, LargeDataItem[] inputData) throws AuthorisationFailedException, RemoteException, DataStoreException;
    
    public void setLogLevel(Uuid[] tasks, int[] logLevel) throws AuthorisationFailedException, RemoteException;
    
    public void setMLFunctionName(Uuid[] tasks, String[] functionName) throws AuthorisationFailedException, RemoteException, DataStoreException;

    public void setMLFunction(Uuid[] tasks, LargeDataItem[] mlFunction) throws AuthorisationFailedException, RemoteException, DataStoreException;
    
    public void setMaximumNumberOfRetries(Uuid[] tasks, int[] numRetriesAllowed) throws AuthorisationFailedException, RemoteException;
    
    public void setNumOutArgs(Uuid[] tasks, int[] numOutArgs) throws AuthorisationFailedException, RemoteException;
    
   
    /**
     * The proxy replaces a null errorStructs, errorMsgs or errorIds with an array of tasks.length
     * null entries before the remote call; outputData is put in the data store while
     * commandWindowData is appended to it.
     */
    public void submitResult(Uuid[] tasks, LargeDataItem[] outputData, byte[][] errorStructs, String[] errorMsgs, String[] errorIds, LargeDataItem[] commandWindowData, Worker[] workers) throws AuthorisationFailedException, RemoteException, DataStoreException;

}
