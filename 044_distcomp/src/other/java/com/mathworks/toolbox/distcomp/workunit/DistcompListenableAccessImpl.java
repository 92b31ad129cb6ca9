/*
 * Adds remote event listener registration and removal to the access implementation. Each method
 * wraps its work in an AccessInvocationWithoutReturn, and accessInvocation runs that over the
 * target IDs in order. For each ID it reads the work unit from storage and calls invoke with the
 * work unit and its array index. If an ID has no work unit, the remaining targets are still
 * processed, and then a DistcompException wrapping WorkUnitNotFoundException is thrown.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public abstract class DistcompListenableAccessImpl extends DistcompAccessImpl implements
        DistcompListenableAccessRemote
{
    protected DistcompListenableAccessImpl(
            long minTransferUsingDataStore,
            StorageCache storage,
            DataStorage dataStorage,
            String persistenceDirName,
            JobManagerProxy jobManager,
            ExporterFactory factory)
            throws ExportException, DistcompProxy.SerializeProxyException
    {
        super(minTransferUsingDataStore, storage, dataStorage, persistenceDirName, jobManager, factory);
    }

    /**
     * The listener, event ID, duration and handback arrays are parallel to targetIDs. Entry i of
     * each goes to the work unit for targetIDs[i], so each array needs at least targetIDs.length
     * entries.
     */
    @Override
    public void addEventListener(Uuid[] targetIDs,
            final RemoteEventListener[] listeners, 
            final long[] eventIDs, 
            final long[] durations, 
            final MarshalledObject[] handbacks) throws RemoteException
    {
        accessInvocation(new AccessInvocationWithoutReturn(targetIDs)
        {
            public void invoke(WorkUnit workUnit, int index) {
                // The index is the target's position in targetIDs. For example, with targetIDs {a,
                // b}, the work unit for b gets listeners[1], eventIDs[1], durations[1] and
                // handbacks[1].
                workUnit.addEventListener(listeners[index], eventIDs[index], durations[index], handbacks[index]);
            }
        });
    }

    @Override
    public void removeEventListener(Uuid[] targetIDs,
            final RemoteEventListener[] listeners, 
            final long[] eventIDs, 
            final long[] durations) throws RemoteException
    {
        // Same per-index pairing as addEventListener, matching the listener together with its
        // event ID and duration.
        accessInvocation(new AccessInvocationWithoutReturn(targetIDs)
        {
            public void invoke(WorkUnit workUnit, int index) {
                workUnit.removeEventListener(listeners[index], eventIDs[index], durations[index]);
            }
        });
    }

    @Override
    public void removeEventListener(Uuid[] targetIDs,
            final RemoteEventListener[] listeners) throws RemoteException
    {
        // This overload passes only the listener for each work unit, so removal goes by listener
        // alone.
        accessInvocation(new AccessInvocationWithoutReturn(targetIDs)
        {
            public void invoke(WorkUnit workUnit, int index) {
                workUnit.removeEventListener(listeners[index]);
            }
        });
    }
}
