/*
 * Client-side base for service proxies. The host name, addresses and name are captured at
 * construction and answered locally. Most other calls recover the remote object through
 * getRemoteObject and forward to it. getServiceInfo combines both, stamping the cached values onto
 * the info that comes back from the remote call. The encryptor is also held locally and is never
 * sent to the remote object.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * A base class for all Service proxies.
 */

public abstract class DistcompServiceProxy extends DistcompProxy
        implements DistcompServiceLocal {
    /**
     * A fixed serial version keeps serialized proxies compatible while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private String fHostName;
    private String[] fAllHostAddresses;
    private String fName;
    private CryptoModule.Encryptor fEncryptor;

    // ----------------------------------------------------------

    protected DistcompServiceProxy(Distcomp distcomp,
                                   Uuid uuid,
                                   String[] allHostAddresses,
                                   String hostName,
                                   String name,
                                   CryptoModule.Encryptor encryptor)
            throws DistcompProxy.SerializeProxyException {
        super(distcomp, uuid);

        fAllHostAddresses = allHostAddresses;
        fHostName = hostName;
        fName = name;
        fEncryptor = encryptor;
    }

    // ----------------------------------------------------------
    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }

    public String getHostName() {
        return fHostName;
    }

    public String getName() {
        return fName;
    }

    public void dispose() throws RemoteException {
        getRemoteObject().dispose();
    }

    public int getLogLevel() throws RemoteException {
        return getRemoteObject().getLogLevel();
    }

    public void setLogLevel(int level) throws RemoteException {
        getRemoteObject().setLogLevel(level);
    }

    public boolean isUsingSecureCommunication() throws RemoteException {
        return getRemoteObject().isUsingSecureCommunication();
    }

    public int getState() throws RemoteException {
        return getRemoteObject().getState();
    }

    public DistcompServiceInfo getServiceInfo() throws RemoteException, WorkUnitStorageException {
        DistcompServiceInfo serviceInfo = getRemoteObject().getServiceInfo();
        // The cached host name, addresses and name replace whatever these fields held in the
        // returned info.
        serviceInfo.setConstantServiceInfo(fHostName,
                                           fAllHostAddresses,
                                           fName);
        return serviceInfo;
    }

    public NodeInfo getNodeInfo() throws RemoteException {
        return getRemoteObject().getNodeInfo();
    }

    public int getSecurityLevel() throws RemoteException {
        return getRemoteObject().getSecurityLevel();
    }

    public String getMatlabRoot() throws RemoteException {
        return getRemoteObject().getMatlabRoot();
    }

    public String getComputerMLType() throws RemoteException {
        return getRemoteObject().getComputerMLType();
    }

    public void prepareForShutdown() throws RemoteException {
        getRemoteObject().prepareForShutdown();
    }

    /**
     * A RemoteException is not passed on; a new plain Object is returned as the evidence instead.
     */
    public Object provideEvidence(Object evidence) {
        try {
            return getRemoteObject().provideEvidence(evidence);
        } catch (RemoteException e) {
            return new Object();
        }
    }

    public CryptoModule.Encryptor getEncryptor() {
        return fEncryptor;
    }

    // -----------------------------------------------------------------------
    private final DistcompServiceRemote getRemoteObject()
            throws DistcompProxy.DeserializeProxyException {
        return (DistcompServiceRemote) getSerializedProxy();
    }
}
