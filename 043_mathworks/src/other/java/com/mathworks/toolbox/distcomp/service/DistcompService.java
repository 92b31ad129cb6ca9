package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

import java.rmi.RemoteException;

/**
 * Every method here is a remote call that may throw RemoteException, so callers must handle
 * communication failure on each call. isUsingSecureCommunication is answered by the service, not
 * by the static DistcompExporter check.
 */
public interface DistcompService extends Distcomp {
    // Implemented by subclasses to give a unique name;
    public String getName() throws RemoteException;

    // Gets the host name of this service.
    String getHostName() throws RemoteException;

    // Gets the names and addresses for all the interfaces the service is in
    // communication with.
    String[] getAllHostAddresses() throws RemoteException;

    // Gets the state of the server.
    int getState() throws RemoteException;

    // Retrieves the service info for this object.
    DistcompServiceInfo getServiceInfo() throws RemoteException;
	
    // Retrieves the node info for this object.
    public NodeInfo getNodeInfo() throws RemoteException;
    
    // Gets the minimum logging level this service is displaying
    int getLogLevel() throws RemoteException;

    // Sets the minimum logging level this service should display
    void setLogLevel(int level) throws RemoteException;

    // Disposes the service and shuts it down.
    void dispose() throws RemoteException;

    /**
     * Gets a value indicating whether or not this service is using secure
     * sockets.
     * @return a <code>boolean</code> to indicate secure socket communication.
     */
    public boolean isUsingSecureCommunication() throws RemoteException;
}
