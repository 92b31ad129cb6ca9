/*
 * Registers and removes remote event listeners on stored work units, one work unit per task ID.
 * Each public method wraps its per-unit call in an AccessInvocationWithoutReturn and hands it to
 * accessInvocation. The superclass loop reads each work unit by ID and passes its position, so the
 * listener arrays are indexed in step with the ID array. A missing work unit does not stop the
 * loop: the rest are still updated, and one DistcompException is thrown at the end.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public abstract class DistcompListenableAccessImpl
    extends DistcompAccessImpl
    implements DistcompListenableAccessRemote 
{
    /**
     * jarStorage becomes the superclass's DataStorage. The superclass constructor exports this
     * object and calls createProxy before any subclass field is set.
     */
    protected DistcompListenableAccessImpl( long minTransferUsingDataStore, 
                                            StorageCache storage, 
                                            DataStorage jarStorage, 
                                            String persistenceDirName,
                                            JobManagerProxy jobManager )
        throws ExportException, DistcompProxy.SerializeProxyException
    {
        super( minTransferUsingDataStore,
               storage, 
               jarStorage, 
               persistenceDirName,
               jobManager );
    }
    
    /**
     * Every array must hold at least iTaskIDs.length entries, because entry i goes to the work
     * unit at position i. For IDs {a, b, c} with b not found, a and c still get their listeners,
     * then a DistcompException wrapping WorkUnitNotFoundException is thrown.
     */
    public void addEventListener( final Uuid[] iTaskIDs,
                                  final RemoteEventListener[] iListeners,
                                  final long[] iEventIDs,
                                  final long[] iLeaseDurations,
                                  final MarshalledObject[] iHandbacks
                                ) throws RemoteException
    {
        // The call returns nothing to the caller, because AccessInvocationWithoutReturn supplies a
        // null return value.
        accessInvocation( new AccessInvocationWithoutReturn( iTaskIDs ) {
            @Override
            public void invoke( WorkUnit wu, int i )
            {
                wu.addEventListener( iListeners[i], 
                                     iEventIDs[i], 
                                     iLeaseDurations[i], 
                                     iHandbacks[i] );
            }
        } );
    }
    
    public void removeEventListener( final Uuid[] iTaskIDs,
                                     final RemoteEventListener[] iListeners,
                                     final long[] iEventIDs,
                                     final long[] iLeaseDurations
                                   ) throws RemoteException
    {
        accessInvocation( new AccessInvocationWithoutReturn( iTaskIDs ) {
            @Override
            public void invoke( WorkUnit wu, int i )
            {
                wu.removeEventListener( iListeners[i],
                                        iEventIDs[i], 
                                        iLeaseDurations[i] );
            }
        } );
    }

    /**
     * This overload removes a listener by reference alone, with no event ID or lease duration to
     * match.
     */
    public void removeEventListener( final Uuid[] iTaskIDs, 
                                     final RemoteEventListener[] iListeners
                                   ) throws RemoteException
    {
        accessInvocation( new AccessInvocationWithoutReturn( iTaskIDs ) {
            @Override
            public void invoke( WorkUnit wu, int i )
            {
                wu.removeEventListener( iListeners[i] );
            }
        } );
    }
}
