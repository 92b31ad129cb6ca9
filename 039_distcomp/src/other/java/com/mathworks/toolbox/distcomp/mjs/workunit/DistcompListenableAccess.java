package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * The arrays are parallel: element i of each one applies to targetIDs[i]. Each array must be at
 * least as long as targetIDs.
 */
public interface DistcompListenableAccess extends DistcompAccess {

    /**
     * Add a callback to the tasks/jobs to receive data based on the specified event
     * @param targetIDs
     * @param listeners
     * @param eventID
     * @param interval
     * @param handbacks
     * @throws RemoteException
     * @throws MJSException
     */
    public void addEventListener(Uuid[] targetIDs, RemoteEventListener listeners[],
                                    long[] eventID, long[] interval,
                                    MarshalledObject[] handbacks) throws RemoteException, MJSException;
    
    public void removeEventListener(Uuid[] targetIDs, RemoteEventListener listeners[],
                                    long[] eventID, long[] interval) throws RemoteException, MJSException;

    public void removeEventListener(Uuid[] targetIDs, RemoteEventListener listeners[]) throws RemoteException, MJSException;
}
