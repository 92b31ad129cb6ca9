package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * The remote interface for WorkUnitAccess objects in the job manager.
 */
public interface WorkUnitAccessRemote extends WorkUnitAccess, DistcompListenableAccessRemote {
    /**
     * Get the state information for each WorkUnit, excluding InputData and OutputData. 
     * 
     * @throws RemoteException if an error occurs access the remote object
     */
     WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] workUnits) throws RemoteException;

     /**
      * Get the state information for each WorkUnit.
      * 
      * @param workUnits the WorkUnits to get the info for
      * @param dataStore the data store used for the large data items
      * @throws RemoteException if an error occurs access the remote object
      */
     WorkUnitInfo[] getWorkUnitInfo(final DataStore dataStore, final Uuid[] workUnits) throws RemoteException;
     
     /**
     * Set the state information for each WorkUnit, excluding InputData and OutputData.
     * 
     * @param workUnits the WorkUnits to set the info for
     * @param newWorkUnitInfos the WorkUnitInfo to set for each workUnit
     * @param consumer the credential consumers to be used to check authentication
     * @throws AuthorisationWrapperException if an Exception occurs for the authorisation provider of the client
     * @throws RemoteException if an error occurs access the remote object
    */
    void setWorkUnitInfoSmallItems(final Uuid[] workUnits, final WorkUnitInfo[] newWorkUnitInfos, final CredentialProviderLocal consumer) throws AuthorisationWrapperException, RemoteException;

   /**
    * Set the state information for each WorkUnit.
    * 
    * @param workUnits the WorkUnits to set the info for
    * @param newWorkUnitInfos the WorkUnitInfo to set for each workUnit
    * @param consumer the credential consumers to be used to check authentication
    * @throws AuthorisationWrapperException if an Exception occurs for the authorisation provider of the client
    * @throws RemoteException if an error occurs access the remote object
    */
    void setWorkUnitInfo(final DataStore dataStore, final Uuid[] workUnits, final WorkUnitInfo[] newWorkUnitInfos, final CredentialProviderLocal consumer) throws AuthorisationWrapperException, RemoteException;

    /**
    * Set the timeout for each WorkUnit, in milliseconds.
    * 
    * @param workUnits the WorkUnits to modify
    * @param duration  the duration of the timeout(in milliseconds).
    * @param consumer the credential consumers to be used to check authentication
    * @throws AuthorisationWrapperException if an Exception occurs for the authorisation provider of the client
     * @throws RemoteException if an error occurs access the remote object
    */
    void setTimeout(final Uuid[] workUnits, final long[] duration, CredentialProviderLocal consumer) throws AuthorisationWrapperException, RemoteException;

    /**
     * Cancels the given WorkUnits, using the given message for each.
     * 
     * @param workUnits work units to cancel
     * @param messages the error messages associated with each workUnit
     * @param consumer the credential consumers to be used to check authentication
     * @throws AuthorisationWrapperException if an Exception occurs for the authorisation provider of the client
     * @throws RemoteException if an error occurs access the remote object
     */
    void cancel(final Uuid[] workUnits, final String[] messages, CredentialProviderLocal consumer) throws AuthorisationWrapperException, RemoteException;

    /**
     * Deletes the given WorkUnits.
     * 
     * @param workUnits WorkUnits objects to destroy
     * @param consumer the credential consumers to be used to check authentication
     * @throws AuthorisationWrapperException if an Exception occurs for the authorisation provider of the client
     * @throws RemoteException if an error occurs access the remote object
     */
    void destroy(final Uuid[] workUnits, CredentialProviderLocal consumer) throws AuthorisationWrapperException, RemoteException;

}
