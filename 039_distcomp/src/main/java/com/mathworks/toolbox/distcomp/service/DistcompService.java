package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;

import java.rmi.RemoteException;

/**
 * Remote service interface. Every method may throw RemoteException when the call cannot reach the
 * service.
 */
public interface DistcompService extends Distcomp {

    /**
     * Returns the host addresses found on this computer.
     */
    String[] getAllHostAddresses() throws RemoteException;

    /**
     * Returns the hostname of this computer.
     */
    String getHostName() throws RemoteException;

    /**
     * Returns the computerMLType (e.g. "PCWIN").
     */
    String getComputerMLType() throws RemoteException;

    /**
     * Returns a string which can be used to identify this service.
     */
    String getName() throws RemoteException;

    int getState() throws RemoteException;
    
    /**
     * Can also fail on the service's storage, not only on communication.
     */
    DistcompServiceInfo getServiceInfo() throws RemoteException, WorkUnitStorageException;

    /**
     * Returns {@link NodeInfo} identifying this service.
     */
    NodeInfo getNodeInfo() throws RemoteException;
    
    void prepareForShutdown() throws RemoteException;

    void dispose() throws RemoteException;
    
    boolean isUsingSecureCommunication() throws RemoteException;
    
    /**
     * Returns the security level of this service.
     * 
     * @return An <code>int</code> indicating the security level
     * @throws RemoteException If the required data cannot be returned
     */
    int getSecurityLevel() throws RemoteException;
    
    /**
     * Gets the MATLABROOT at the worker.
     * @return MATLAB root on the worker
     * @throws RemoteException if there is an error connecting to the worker
     */
    String getMatlabRoot() throws RemoteException;

}
