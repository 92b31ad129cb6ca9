/*
 * Forwards listener registration and removal for work units to a remote object, passing every
 * argument array through unchanged. Each public method gets its target from getRemoteObject, which
 * casts whatever getSerializedProxy from DistcompAccessProxy returns, so that lookup runs again on
 * every call and its DeserializeProxyException can propagate from any of them. The constructor
 * only hands its arguments to the superclass, and this class adds no fields beyond
 * serialVersionUID.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public abstract class DistcompListenableAccessProxy extends DistcompAccessProxy implements DistcompListenableAccessLocal
{
    protected DistcompListenableAccessProxy(final DistcompListenableAccessRemote remote, final Uuid uuid, final long desiredLease, final JobManagerProxy proxy)
        throws DistcompProxy.SerializeProxyException
    {
        super(remote, uuid, desiredLease, proxy);
    }

    //
    // DistcompListenableAccessLocal interface
    //

    public void addEventListener(final Uuid[] uuids, final RemoteEventListener[] listeners, final long[] eventIDs, final long[] leaseDurations, final MarshalledObject[] handbacks)
        throws RemoteException
    {
        getRemoteObject().addEventListener(uuids, listeners, eventIDs, leaseDurations, handbacks);
    }

    public void removeEventListener(final Uuid[] uuids, final RemoteEventListener[] listeners, final long[] eventIDs, final long[] seqNums)
        throws RemoteException
    {
        getRemoteObject().removeEventListener(uuids, listeners, eventIDs, seqNums);
    }

    /**
     * Overload without event IDs or sequence numbers; it maps to the matching two-argument remote
     * call rather than to the four-argument one.
     */
    public void removeEventListener(final Uuid[] uuids, final RemoteEventListener[] listeners)
        throws RemoteException
    {
        getRemoteObject().removeEventListener(uuids, listeners);
    }

    //
    // Private Implementation
    //

    private static final long serialVersionUID = 1L;

    /**
     * The cast throws ClassCastException if the stored proxy does not implement
     * DistcompListenableAccessRemote.
     */
    private final DistcompListenableAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException
    {
        return (DistcompListenableAccessRemote) getSerializedProxy();
    }

}
