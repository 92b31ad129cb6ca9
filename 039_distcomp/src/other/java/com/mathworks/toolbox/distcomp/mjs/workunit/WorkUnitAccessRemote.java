package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Remote side of WorkUnitAccessProxy. Getters such as getTimeout and getState come from the
 * extended interfaces. Methods declared here that change state take the caller's
 * CredentialProviderLocal, and all of them throw TransferableMJSException rather than plain
 * MJSException.
 */
public interface WorkUnitAccessRemote
    extends WorkUnitAccess, DistcompListenableAccessRemote {

    /**
     * Set the names for the specified work units.
     *
     * @param workUnits
     * @param names
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void setName(Uuid[] workUnits,
                 String[] names,
                 final CredentialProviderLocal credentialProvider)
        throws RemoteException, TransferableMJSException;

    /**
     *
     * @param workUnits
     * @return small items of WorkUnitInfo.
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] workUnits)
        throws RemoteException, TransferableMJSException;

    /**
     * Get WorkUnitInfo for the specified work units.
     *
     * @param dataStore
     * @param workUnits
     * @return WorkUnitInfo[] for the specified work units.
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    WorkUnitInfo[] getWorkUnitInfo(DataStore dataStore,
                                   Uuid[] workUnits,
                                   final CredentialProviderLocal credentialProvider)
        throws RemoteException, TransferableMJSException;

    /**
     * Set WorkUnitInfo small items for the specified work units.
     *
     * @param workUnits
     * @param workUnitInfos
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void setWorkUnitInfoSmallItems(Uuid[] workUnits,
                                   WorkUnitInfo[] workUnitInfos,
                                   final CredentialProviderLocal credentialProvider)
        throws RemoteException, TransferableMJSException;

    /**
     * Set WorkUnitInfo large items for the specified work units.
     *
     * @param workUnits
     * @param workUnitInfos
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    public void setWorkUnitInfo(Uuid[] workUnits,
                                final WorkUnitInfo[] workUnitInfos,
                                final CredentialProviderLocal credentialProvider)
        throws RemoteException, TransferableMJSException;

    /**
     * Set the timeouts for the specified work units.
     *
     * @param workUnits
     * @param timeouts
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void setTimeout(Uuid[] workUnits,
                    long[] timeouts,
                    final CredentialProviderLocal credentialProvider)
        throws RemoteException, TransferableMJSException;

    /**
     * Cancel the specified work units with a message.
     *
     * @param workUnits
     * @param messages
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void cancel(Uuid[] workUnits,
                String[] messages,
                final CredentialProviderLocal credentialProvider)
        throws RemoteException, TransferableMJSException;

    /**
     * Destroy the specified work units.
     *
     * @param workUnits
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void destroy(Uuid[] workUnits,
                 final CredentialProviderLocal credentialProvider)
        throws RemoteException, TransferableMJSException;
}
