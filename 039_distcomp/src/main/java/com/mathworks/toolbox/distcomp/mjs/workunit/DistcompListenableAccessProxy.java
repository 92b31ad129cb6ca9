/*
 * Client-side proxy that forwards batched listener add and remove calls for many work units to the
 * remote object it wraps. Each call recovers the remote stub through getSerializedProxy and passes
 * the arrays on unchanged. Unlike the invokeAndRetry helpers it inherits, these calls make one
 * attempt only, so a connection failure goes straight back to the caller.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public abstract class DistcompListenableAccessProxy extends DistcompAccessProxy
        implements DistcompListenableAccessLocal {

    private static final long serialVersionUID = 1L;

    protected DistcompListenableAccessProxy(final DistcompListenableAccessRemote distcompListenableAccessRemote,
                                            long dataStoreMinLimit, JobManagerLocal jobManagerLocal) throws SerializeProxyException {
        super( distcompListenableAccessRemote, dataStoreMinLimit, jobManagerLocal );
    }

    /**
     * The server reads each array at the index of the matching work-unit id, so every array needs
     * at least as many entries as workItems.
     */
    public void addEventListener( Uuid[] workItems, RemoteEventListener[] listeners, long[] eventIDs, long[] intervals,
                                    MarshalledObject[] handbacks ) throws RemoteException, MJSException {
        getRemoteObject().addEventListener( workItems, listeners, eventIDs, intervals, handbacks );
    }

    public void removeEventListener(Uuid[] targetIds, RemoteEventListener[] remoteEventListeners, long[] eventIds,
            long[] intervals) throws RemoteException, MJSException {
        getRemoteObject().removeEventListener(targetIds, remoteEventListeners, eventIds, intervals);    
    }

    /**
     * The two-argument form carries no event id or interval; the server removes by listener alone
     * for each work unit.
     */
    public void removeEventListener(final Uuid[] targetIDs,
            final RemoteEventListener[] remoteEventListeners)
            throws RemoteException, MJSException {
        getRemoteObject().removeEventListener(targetIDs, remoteEventListeners );    
    }

    /**
     * Recovers the stub on each call rather than caching it, and casts it to the listenable remote
     * type that the constructor accepts.
     */
    private final DistcompListenableAccessRemote getRemoteObject() throws DeserializeProxyException{
        return (DistcompListenableAccessRemote)getSerializedProxy();
    }
}
