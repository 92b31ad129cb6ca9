package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.UUID;

/**
 * Interface for interacting with comparison events remotely.
 */
public interface RemoteComparisonEventListener extends Remote {

    /**
     * This method will be triggered when the comparison has finished filtering.
     */
    void filteringFinished() throws RemoteException;

    /**
     * This method will be triggered when the comparison has finished running.
     */
    void comparisonFinished() throws RemoteException;

    /**
     * Get an ID that will identify this Listener.
     * @return UUID resolving to this Listener
     */
    UUID getID() throws RemoteException;
}
