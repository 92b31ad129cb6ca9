package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

import java.rmi.RemoteException;

/**
 * Every Distributed Computing service implements this interface.
 * 
 * <p>APIs starting with "get" return information from the service.
 * Other APIs cause the service to do some work for a client.</p>
 * 
 * <p>See {@link DistcompServiceImpl} for additional security information.</p>
 *
 */
public interface DistcompService extends Distcomp {
    
    /**
     * Get the addresses by which clients can reach the service.
     * 
     * @return  getAllHostAddresses of the host
     */
    public String[] getAllHostAddresses() throws RemoteException;
    
    /**
     * Get a name for this host that can be used by the client to connect to this service.
     * 
     * This value will either be: 
     * <ol>
     * <li>The name of the host, if it can be connected to by the client.</li>
     * <li>An IP address, returned as String, for a network interface on the host which the client
     * can connect to.</li>
     * </ol>
     * 
     * @return the host name of the service
     *         @see #getAllHostAddresses() getAllHostAddresses()
     */
    public String getHostName() throws RemoteException;

    /**
     * Get the name of this service.
     * @return  Name of the service
     */
    public String getName() throws RemoteException;
    
    /**
     * Get the state of the service.
     * @return  Service state
     */
    public int getState() throws RemoteException;
    
    /**
     * Get the serviceInfo of the service.
     * @return  Object representing the service's information.
     */
    public DistcompServiceInfo getServiceInfo() throws RemoteException;
    
    /**
     * Get the nodeInfo of the node.
     * 
     * @return the node information of this service
     * @throws RemoteException
     */
    public NodeInfo getNodeInfo() throws RemoteException;


    /**
     * Prepare for a shutdown of the service and all its subcomponents.
     */
    public void prepareForShutdown() throws RemoteException;

    /**
     * @return Whether the service encrypts communication with the client
     * @throws RemoteException
     */
    public boolean isUsingSecureCommunication() throws RemoteException;
    
    /**
     * Get the security level which this service is using.
     * @return    
     *      security level of this service
     */
     public int getSecurityLevel() throws RemoteException;
     
     /**
      * Get the matlabroot that the service associated with.
      * @return
      *     The matlab root of this service.
      * @throws RemoteException
      */
     public String getMatlabRoot() throws RemoteException;
}
