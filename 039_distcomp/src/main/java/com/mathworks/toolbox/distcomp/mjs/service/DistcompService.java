package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * This is MDCE specific remote service interface, this interface includes some methods that are MDCE
 * specific.
 */
public interface DistcompService extends Distcomp {
    /**
     * Return all the host addresses.
     * 
     * @return String array of all host addresses
     * for this service.
     * @throws java.rmi.RemoteException
     *             if the call cannot be completed successfully
     */
    String[] getAllHostAddresses() throws RemoteException;

    /**
     * Retrieve the hostname for this service
     * @return String containing the DNS name for the host
     * @throws RemoteException It is the responsibility of the caller to determine how the failure impacts
     *          the workflow. 
     */
    String getHostName() throws RemoteException;

    /**
     * Retrieve the MATLAB Computer Architecture ({@code computer()})
     * @return String containing the MATLAB comptuer architecture
     * @throws RemoteException It is the responsibility of the caller to determine how the failure impacts
     *          the workflow. 
     */
    String getComputerMLType() throws RemoteException;

    /**
     * Retrieve the name of this service
     * @return the name
     * @throws RemoteException if the call cannot be completed successfully for any reason
     */
    String getName() throws RemoteException;

    /**
     * Each method here is a remote call that can fail with RemoteException. The meaning of the
     * returned int is not defined by this interface, so callers must rely on the implementation
     * for it.
     */
    int getState() throws RemoteException;

    /**
     * @return mjs and lookup service info objects for this Distcomp service.
     * @throws RemoteException If this remote call fails
     */
    DistcompServiceInfo getServiceInfo() throws RemoteException, MJSException;

    /**
     * Get node info for the node on which the DistcompService is running.
     * @return NodeInfo object
     * @throws MJSException if this fails to obtain the information
     */
    NodeInfo getNodeInfo() throws RemoteException, MJSException;
    
    /**
     * Sends a request to the server to prepare for shutting down.
     * @throws MJSException if the request fails
     */
    void prepareForShutdown() throws RemoteException, MJSException;

    /**
     * Return whether the secure communication should be used for this service
     * @return true if MJS is using secure communication
     * @throws RemoteException
     */
    boolean isUsingSecureCommunication() throws RemoteException;
    
    /**
     * @return the security level of the underlying Jini system
     * @throws RemoteException
     */
    int getSecurityLevel() throws RemoteException;
    
    /**
     * Get the current MATLAB root setting.
     * @return String containing full path to the root directory
     *         of MATLABs the service is pointing at.
     * @throws RemoteException It is the responsibility of the caller to determine how the failure impacts
     *          the workflow. 
     */
    String getMatlabRoot() throws RemoteException;
}
