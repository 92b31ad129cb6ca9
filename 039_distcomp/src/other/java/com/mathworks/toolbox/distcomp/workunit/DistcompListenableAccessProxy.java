/*
 * Client-side proxy that forwards listener registration and removal to the remote delegate
 * returned by the inherited getSerializedProxy. Each public method casts that delegate and passes
 * its arguments through unchanged, so the per-target parallel arrays reach the server-side
 * implementation exactly as the caller built them. None of these calls go through invokeAndRetry
 * or the data store. A connection failure therefore reaches the caller as a RemoteException,
 * without the proxy refresh and single retry used by the retrying helpers.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public abstract class DistcompListenableAccessProxy extends DistcompAccessProxy 
        implements DistcompListenableAccessLocal {
    
    private static final long serialVersionUID = 1L;

    protected DistcompListenableAccessProxy(
            final DistcompListenableAccessRemote delegate,
            final long minTransferUsingDataStore,
            final JobManagerProxy jobManager) 
        throws SerializeProxyException {
        // minTransferUsingDataStore becomes the data store minimum limit held by
        // DistcompAccessProxy.
        super(delegate, minTransferUsingDataStore, jobManager);
    }
    
    /*
     *  Convenience method that saves us having to cast each time we want to access
     *  our delegate directly
     */
    private final DistcompListenableAccessRemote getRemoteObject() throws DeserializeProxyException {
        // The constructor's parameter type limits the delegate to DistcompListenableAccessRemote,
        // which matches this cast.
        return (DistcompListenableAccessRemote) getSerializedProxy();
    }

    /**
     * Delegates directly, with no retry, so failures from the remote call propagate unchanged.
     */
    public void addEventListener(
            final Uuid[] targetIDs, 
            final RemoteEventListener[] listener,
            final long[] lastEventNumber,
            final long[] duration,
            final MarshalledObject[] handback) throws RemoteException, MJSException {
        // Delegate the call to the remote object.
        getRemoteObject().addEventListener(
                targetIDs,
                listener,
                lastEventNumber,
                duration,
                handback);
    }

    public void removeEventListener(
            final Uuid[] targetIDs, 
            final RemoteEventListener[] listener,
            final long[] lastEventNumber,
            final long[] duration) throws RemoteException, MJSException {
        // Delegate the call to the remote object.
        getRemoteObject().removeEventListener(
                targetIDs,
                listener,
                lastEventNumber,
                duration);        
    }

    public void removeEventListener(
            final Uuid[] targetIDs, 
            final RemoteEventListener[] listener)
        throws RemoteException, MJSException {
        // Delegate the call to the remote object.
        getRemoteObject().removeEventListener(
                targetIDs,
                listener);
    }

}
