/*
 * Remote method set that a service exposes over RMI, on top of the common service interface. Every
 * method declares RemoteException so that transport failures reach the caller. The server base
 * class implements part of it directly, and the client proxy forwards to it while caching the
 * constant values: host, addresses, name, root, security level and platform type.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Base interface for Distcomp RMI services.
 */
public interface DistcompServiceRemote extends DistcompService, Remote {
    /**
     * Request and reply are untyped Objects; the server hands the request to its trust module's
     * remote side.
     */
    Object provideEvidence(final Object requestObject) throws RemoteException;

    public byte[] createSalt() throws RemoteException;

    public int getLogLevel() throws RemoteException, TransferableMJSException;
    
    public String[] getAllHostAddresses() throws RemoteException;

    public String getHostName() throws RemoteException;

    public String getComputerMLType() throws RemoteException;

    public String getName() throws RemoteException;

    public int getState() throws RemoteException;

    public DistcompServiceInfo getServiceInfo() throws RemoteException, MJSException;
    
    public NodeInfo getNodeInfo() throws RemoteException, MJSException;
    
    public void prepareForShutdown() throws RemoteException, MJSException;
    
    public boolean isUsingSecureCommunication() throws RemoteException;

    public int getSecurityLevel() throws RemoteException;

    public String getMatlabRoot() throws RemoteException;
}
