/*
 * Server-side listener registration and removal for work units identified by Uuid. Each public
 * method wraps its per-target work in an anonymous AccessInvocationWithoutReturn and passes it to
 * accessInvocation. By default that reads each work unit from storage in array order and calls
 * invoke with the unit and its index, and the index selects the matching element of every parallel
 * argument array. A unit that is not found is skipped and the loop continues. After the loop a
 * WorkUnitNotFoundException is thrown, so the units that were found have already been changed.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.StorageCache;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * DistcompListenableAccessImpl is an abstract implementation of ListenableDistcompAccess.
 */
public abstract class DistcompListenableAccessImpl 
        extends DistcompAccessImpl implements DistcompListenableAccessRemote {

    protected DistcompListenableAccessImpl(final long minTransferUsingDataStore,
            final StorageCache storage, final String persistenceDirName,
            final JobManagerProxy jobManager, final ExporterFactory exporterFactory) 
        throws ExportException, DistcompProxy.SerializeProxyException {
        super(minTransferUsingDataStore, storage, persistenceDirName, jobManager, exporterFactory);
    }

    /**
     * Each argument array is parallel to targetIDs, so element i applies to targetIDs[i], and each
     * array needs at least as many elements as targetIDs.
     */
    public void addEventListener(
            final Uuid[] targetIDs, 
            final RemoteEventListener[] listener,
            final long[] lastEventNumber,
            final long[] duration,
            final MarshalledObject[] handback) throws RemoteException, MJSException {

        // The result of accessInvocation is discarded; this invocation type returns null in any
        // case.
        accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {

                public void invoke(WorkUnit workunit, int index) throws MJSException {
                    workunit.addEventListener(
                            listener[index], 
                            lastEventNumber[index],
                            duration[index],
                            handback[index]);
                }
            }
        );
    }

    /**
     * This removal form passes the per-target event number and duration along with the listener.
     */
    public void removeEventListener(
            final Uuid[] targetIDs, 
            final RemoteEventListener[] listener,
            final long[] lastEventNumber,
            final long[] duration) throws RemoteException, MJSException {

        accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {

                public void invoke(WorkUnit workunit, int index) throws MJSException {
                    workunit.removeEventListener(
                            listener[index], 
                            lastEventNumber[index],
                            duration[index]);
                }
            }
        );
    }

    /**
     * This shorter form identifies each registration by its listener alone.
     */
    public void removeEventListener(
            final Uuid[] targetIDs, 
            final RemoteEventListener[] listener) throws RemoteException, MJSException {

        accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {

            public void invoke(WorkUnit workunit, int index) throws MJSException {
                workunit.removeEventListener(listener[index]);
            }
        }
    );
    }
}
