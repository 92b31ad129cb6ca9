package com.mathworks.toolbox.distcomp.workunit;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Access to work units that remote listeners can follow: adds and removes event listeners on the
 * work units named by their IDs.
 */
public interface DistcompListenableAccess extends DistcompAccess {

    void addEventListener(Uuid[] workUnitIDs, RemoteEventListener[] listeners, long[] eventIDs,
                          long[] leaseDurations, MarshalledObject[] handbacks) throws RemoteException;

    void removeEventListener(Uuid[] workUnitIDs, RemoteEventListener[] listeners, long[] eventIDs,
                             long[] seqNums) throws RemoteException;

    void removeEventListener(Uuid[] workUnitIDs, RemoteEventListener[] listeners) throws RemoteException;
}
