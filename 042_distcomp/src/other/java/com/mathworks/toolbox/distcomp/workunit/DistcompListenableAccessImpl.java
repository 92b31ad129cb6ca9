/*
 * Registers and removes remote event listeners on groups of work units. Each public method wraps a
 * per-unit call in an anonymous AccessInvocationWithoutReturn and passes it to accessInvocation.
 * That invocation reads each target ID from storage and calls invoke with that work unit and its
 * position in targetIDs. The listener arguments are parallel arrays indexed the same way as
 * targetIDs, and every method returns nothing.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorage;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * The distributed version of the {@link DistcompAccess} interface. This is
 * supposed to be used by clients wishing to control Distributed Computing
 * Jobs/Tasks.
 * 
 */
public abstract class DistcompListenableAccessImpl extends DistcompAccessImpl implements DistcompListenableAccessRemote {

    /**
     * Constructor.
     * 
     * @param minTransferUsingDataStore
     *            the minimum transfer size for using the data store
     * @param storage
     *            the {@link WorkUnitStorage} object
     * @param persistenceDirName
     *            the persistence directory name
     * @param jobManagerProxy
     *            the <tt>JobManagerProxy</tt> for the {@link JobManager} that
     *            manages the WorkUnit
     * @param exporterFactory the factory for the exporter of this object
     */
    protected DistcompListenableAccessImpl(final long minTransferUsingDataStore,
                                           final WorkUnitStorage storage,
                                           final String persistenceDirName,
                                           final JobManagerProxy jobManagerProxy,
                                           final ExporterFactory exporterFactory) throws ExportException,
                                                                                          DistcompProxy.SerializeProxyException {
        // The superclass constructor exports this object and calls createProxy before returning,
        // so an overriding createProxy runs before any subclass field initialisers have been
        // applied.
        super(minTransferUsingDataStore, storage, persistenceDirName, jobManagerProxy, exporterFactory);
    }
    
    /**
     * Element i of listeners, eventIDs, expirationTimes and handbackMarshalledObjects goes to the
     * work unit named by targetIDs[i]. Each array must be at least as long as targetIDs, or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    public void addEventListener(final Uuid[] targetIDs,
                                 final RemoteEventListener[] listeners,
                                 final long[] eventIDs,
                                 final long[] expirationTimes,
                                 final MarshalledObject[] handbackMarshalledObjects) throws RemoteException, MJSException {
        
        // An ID with no stored work unit is skipped while the remaining IDs are still processed,
        // and a single WorkUnitNotFoundException is thrown only after the loop ends, so
        // registrations already made are kept. For example, with IDs {a, missing, b}, both a and b
        // get their listeners and then the call fails.
        accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {
            protected void invoke(final WorkUnit workUnit, final int i) throws MJSException {
                workUnit.addEventListener(listeners[i], eventIDs[i], expirationTimes[i], handbackMarshalledObjects[i]);                
            }
        });
    }
    
    public void removeEventListener(final Uuid[] targetIDs,
                                    final RemoteEventListener[] listeners,
                                    final long[] eventIDs,
                                    final long[] expirationTimes) throws RemoteException, MJSException {
        
        accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {
            protected void invoke(final WorkUnit workUnit, final int i) throws MJSException {
                workUnit.removeEventListener(listeners[i], eventIDs[i], expirationTimes[i]);                
            }
        });
    }

    /**
     * Unlike the four-array overload, this removal identifies the registration only by the
     * listener, applying listeners[i] to the work unit for targetIDs[i].
     */
    public void removeEventListener(final Uuid[] targetIDs, final RemoteEventListener[] listeners) throws RemoteException, MJSException {
        accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {
            protected void invoke(final WorkUnit workUnit, final int i) throws MJSException {
                workUnit.removeEventListener(listeners[i]);                
            }
        });
    }
}
