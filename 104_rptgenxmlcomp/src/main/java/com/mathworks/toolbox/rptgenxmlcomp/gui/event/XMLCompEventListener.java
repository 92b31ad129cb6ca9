package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.UUID;

/**
 * Defines an listener interface for receiving comparison events.
 * 
 */
public interface XMLCompEventListener extends Remote, EventListener
{
    /**
     * Returns the identifier for this XMLComp event listener.
     * 
     * @return the ID for this event listener
     * @exception RemoteException
     *                if a remote exception occurs
     */
    UUID getID() throws RemoteException;

    /**
     * Processes the specified event.
     * 
     * @param event
     *            an XMLComp event
     * @throws RemoteException
     *             if a remote exception occurs
     */
    void processEvent(ComparisonEvent event) throws RemoteException;
}
