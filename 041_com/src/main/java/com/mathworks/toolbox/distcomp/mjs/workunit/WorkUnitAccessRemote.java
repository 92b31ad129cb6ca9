/*
 * Remote-side interface for bulk work-unit access. It redeclares the WorkUnitAccess getters and
 * adds credential-checked writes. Every method takes an array of work unit ids, with any values in
 * parallel arrays matched by index. Writes, destroy and getWorkUnitInfo take a
 * CredentialProviderLocal identifying the caller and throw TransferableMJSException. The plain
 * getters, getWorkUnitInfoSmallItems and rerunOrCancel take no credentials.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public interface WorkUnitAccessRemote extends
                                             WorkUnitAccess,
                                             DistcompListenableAccessRemote {
    /**
     * Names are matched to ids by position, and the credential provider identifies the caller for
     * the authorisation check.
     */
    public void setName(Uuid[] workUnitIDs, String[] names, CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException;

    /**
     * Takes no credential provider, unlike getWorkUnitInfo.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] workUnitIDArray)
            throws RemoteException, TransferableMJSException;

    /**
     * Also takes a DataStore for the small keys along with the caller's credentials.
     */
    public WorkUnitInfo[] getWorkUnitInfo(DataStore smallKeysDataStore,
                                          Uuid[] workUnitIDArray,
                                          CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException;

    /**
     * Credential-checked write that takes the same arguments as setWorkUnitInfo.
     */
    public void setWorkUnitInfoSmallItems(final Uuid[] workUnitIDArray,
                                          final WorkUnitInfo[] workUnitInfoArray,
                                          CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException;

    public void setWorkUnitInfo(final Uuid[] workUnitIDArray,
                                final WorkUnitInfo[] workUnitInfoArray,
                                CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException;

    /**
     * Timeouts are matched to ids by position.
     */
    public void setTimeout(Uuid[] jobIDArray, long[] timeoutArray,
                           CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException;

    public void cancel(Uuid[] jobIDArray, String[] cancellationMessageArray,
                       CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException;

    /**
     * Takes only ids and credentials, with no finished state or message.
     */
    public void destroy(Uuid[] jobIDArray,
                       CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException;

    /**
     * The getters from here down take no credentials and declare MJSException rather than
     * TransferableMJSException.
     */
    @Override
    public String[] getName(Uuid[] workUnitIDArray) throws RemoteException, MJSException;

    @Override
    public long[] getTimeout(Uuid[] jobIDArray) throws RemoteException, MJSException;

    @Override
    public long[] getNum(Uuid[] jobIDArray) throws RemoteException, MJSException;

    @Override
    public int[] getState(Uuid[] workUnitIDArray) throws RemoteException, MJSException;
        
    @Override
    public Date[] getCreateTime(Uuid[] workUnitIDArray) throws RemoteException, MJSException;
                
    @Override
    public Date[] getStartTime(Uuid[] workUnitIDArray) throws RemoteException, MJSException;
     
    @Override
    public Date[] getFinishTime(Uuid[] workUnitIDArray) throws RemoteException, MJSException;

    @Override
    public long[] getRunningDuration(Uuid[] workUnitIDArray) throws RemoteException, MJSException;
    
    /**
     * Carries no credential provider, unlike cancel, and declares MJSException.
     */
    @Override
    public void rerunOrCancel(final Uuid[] workUnitIDArray, final String[] cancellationMessageArray)
        throws RemoteException, MJSException;
}
