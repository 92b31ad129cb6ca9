/*
 * Declares the server-side counterpart that TaskAccessProxy calls through its deserialized remote
 * object. Methods moving large data also take the caller's DataStore, and most take a
 * CredentialProviderLocal so the server can check the caller. Authorisation failures surface here
 * as AuthorisationWrapperException rather than the AuthorisationFailedException the client
 * interface declares.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * The server-side (remote) interface for accessing Task information.
 *
 */
public interface TaskAccessRemote extends TaskAccess, WorkUnitAccessRemote {
    
    /**
     * The proxy passes its own data store and resolves the returned items through
     * getLargeOutputsFromDataStore before handing them to the caller.
     */
    public LargeDataItem[]  getCommandWindowOutput(DataStore dataStore, Uuid[] taskHandles, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    public LargeDataItem[]  getInputData(DataStore dataStore, Uuid[] taskHandles, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    /**
     * Takes no credential provider, matching the unauthorised client getLogOutput, and returns raw
     * items that the proxy turns into Strings.
     */
    public LargeDataItem[]  getLogOutput(DataStore dataStore, Uuid[] handles) throws RemoteException;
    
    public LargeDataItem[]  getMLFunction(DataStore dataStore, Uuid[] handles, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;

    public LargeDataItem[]  getOutputData(DataStore dataStore, Uuid[] taskHandles, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    public void setCaptureCommandWindowOutput(Uuid[] taskHandles, boolean[] captureOutput, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;

    /**
     * inputData arrives already placed in the data store by the proxy's putLargeInputsInDataStore,
     * so only item references cross the call.
     */
    public void setInputData(DataStore dataStore, Uuid[] taskHandles, LargeDataItem[] inputData, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    public void setLogLevel(Uuid[] handles, int[] newLevel, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    public void setMLFunctionName(Uuid[] taskHandles, String[] functionName, CredentialProviderLocal credentialProvider) throws RemoteException;

    public void setMLFunction(DataStore dataStore, Uuid[] taskHandles, LargeDataItem[] mlFunction, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    public void setMaximumNumberOfRetries(Uuid[] handles, int[] numRetriesAllowed, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    public void setNumOutArgs(Uuid[] taskHandles, int[] numOutArgs, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;
    
    /**
     * The three error arrays always arrive non-null and sized to taskHandles.length when the
     * client omitted them, because the proxy substitutes null-filled arrays; workers is passed
     * through unchanged.
     */
    public void submitResult(DataStore dataStore, Uuid[] taskHandles, LargeDataItem[] outputData, byte[][] errorStructs, String[] errorMsgs, String[] errorIds, LargeDataItem[] commandWindowData, Worker[] workers, CredentialProviderLocal credentialProvider) throws AuthorisationWrapperException, RemoteException;

}
