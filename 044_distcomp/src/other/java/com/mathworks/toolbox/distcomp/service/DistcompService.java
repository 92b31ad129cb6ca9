package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

import java.rmi.RemoteException;

/**
 * Interface for all Distcomp services.
 */
public interface DistcompService extends Distcomp {
	/**
	 * @return An informational object containing information about the service.
	 * @throws RemoteException If there is a problem getting this info.
	 */
	public DistcompServiceInfo getServiceInfo() throws RemoteException;
	
 	/**
	 * @return An informational object containing information specific to this Node.
	 * @throws RemoteException If there is a problem getting this info.
	 */
 	public NodeInfo getNodeInfo() throws RemoteException;

    /**
     * @return The name of this service.
     * @throws RemoteException If there is a problem communicating with the service.
     */
    public String getName() throws RemoteException;

    /**
     * @return The current state this service is in.
     * @throws RemoteException If there is a problem communicating with the service.
     */
    public int getState() throws RemoteException;

    /**
     * @return The hostname of the machine this service is running on.
     * @throws RemoteException If there is a problem communicating with the service.
     */
    public String getHostName() throws RemoteException;
    
    /**
     * @return The IP addresses of the network interfaces of the machine this service is running on.
     * @throws RemoteException If there is a problem communicating with the service.
     */
    public String[] getAllHostAddresses() throws RemoteException;
    
    /**
     * @return The current log level this service is running at.
     * @throws RemoteException If there is a problem communicating with the service.
     */
    public int getLogLevel() throws RemoteException;

    /**
     * @param logLevel Sets the log level this service should use.
     * @throws RemoteException If there is a problem communicating with the service.
     */
    public void setLogLevel(final int logLevel) throws RemoteException;
    
    /**
     * Prepare this service for shutting down. At this stage, the service must put itself into a state
     * ready for a proper shutdown.
     */
    public void prepareForShutdown() throws RemoteException;
    
    /**
     * Like every method here, it declares RemoteException because it is called through RMI and can
     * fail in transport.
     */
    public boolean isUsingSecureCommunication() throws RemoteException;
}
