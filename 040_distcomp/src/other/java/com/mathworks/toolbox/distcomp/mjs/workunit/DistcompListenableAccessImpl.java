/*
 * Adds and removes event listeners on stored work units by wrapping each operation in an
 * AccessInvocationWithoutReturn that is passed to accessInvocation. For each target ID, the
 * inherited loop reads the work unit and calls invoke with its index, so every parallel array
 * argument is read at the same position as targetIDs. Any failure, including a missing work unit,
 * is converted by TransferableMJSException.createException before it leaves the method.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Base implementation of {@link DistcompListenableAccessRemote} that adds and removes event
 * listeners on work units held in storage.
 */
public abstract class DistcompListenableAccessImpl extends DistcompAccessImpl implements
    DistcompListenableAccessRemote {


    protected DistcompListenableAccessImpl(long minTransferUsingDataStore, WorkUnitStorage storage) {
        super(minTransferUsingDataStore, storage);
    }

    @Override
    public void addEventListener(final Uuid[] targetIDs,
                                 final RemoteEventListener[] listeners,
                                 final long[] eventIDs,
                                 final long[] leaseDurations,
                                 final MarshalledObject[] handbacks)
            throws RemoteException, TransferableMJSException {

        try {
            // A missing ID does not stop the loop: the remaining work units still get their
            // listener, and WorkUnitNotFoundException is raised only after all IDs have been
            // processed.
            accessInvocation((new AccessInvocationWithoutReturn(targetIDs) {
                @Override
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    // listeners, eventIDs, leaseDurations and handbacks must each be at least as
                    // long as targetIDs; a shorter array throws ArrayIndexOutOfBoundsException,
                    // which the catch below wraps.
                    workUnit.addEventListener(listeners[index],
                            eventIDs[index], leaseDurations[index], handbacks[index]);
                }
            }));
        } catch (final Throwable t) {
            // Because Throwable is caught, unchecked errors from the work units also leave this
            // method as TransferableMJSException.
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Registers listeners built by the single shared listenerFactory, pairing each target with the
     * entry at the same index in eventTypes, so eventTypes must be as long as targetIDs.
     */
    public void addEventListener(final Uuid[] targetIDs,
                                 final EventType[] eventTypes,
                                 final DistcompEventListenerFactory listenerFactory)
            throws TransferableMJSException {

        try {
            accessInvocation((new AccessInvocationWithoutReturn(targetIDs) {
                @Override
                protected void invoke(WorkUnit workUnit, int index) {
                    workUnit.addEventListener(eventTypes[index], listenerFactory);
                }
            }));
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }

    }

    @Override
    public void removeEventListener(final Uuid[] targetIDs, final RemoteEventListener[] listeners, final long[] eventIDs,
                                    final long[] leaseDurations) throws RemoteException, TransferableMJSException {

        try {
            accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {
                @Override
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    workUnit.removeEventListener(listeners[index], eventIDs[index], leaseDurations[index]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public void removeEventListener(final Uuid[] targetIDs, final RemoteEventListener[] listeners)
            throws RemoteException, TransferableMJSException {

        try {
            accessInvocation(new AccessInvocationWithoutReturn(targetIDs) {
                @Override
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    // This overload is given only listeners, so it passes 0L for both the event ID
                    // and the lease duration.
                    workUnit.removeEventListener(listeners[index], 0L, 0L);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

}
