/*
 * Server-side batch listener registration. Each method wraps a per-work-unit action in an
 * AccessInvocationWithoutReturn and runs it over targetIDs through accessInvocation. For the work
 * unit read at position i, the action uses entry i of each parallel array, so an array shorter
 * than targetIDs raises an index error at that position, and that error stops the loop. Any
 * Throwable, including the WorkUnitNotFoundException raised after the loop, is passed to
 * TransferableMJSException.createException before it leaves the method.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public abstract class DistcompListenableAccessImpl extends DistcompAccessImpl implements DistcompListenableAccessRemote {
   
    protected DistcompListenableAccessImpl(long minDS, WorkUnitStorage storage) {
        super(minDS, storage);
    }
    
    public void addEventListener(Uuid[] targetIDs, final RemoteEventListener listeners[],
            final long[] eventID, final long[] interval,
            final MarshalledObject[] handbacks) throws RemoteException,
            TransferableMJSException {

        try {
            // Work units that are not found are skipped during the loop and reported together at
            // its end. So if two of three ids exist, listeners are still added to those two even
            // though the call then fails.
            AccessInvocation invocation = new AccessInvocationWithoutReturn(targetIDs) {

                public void invoke(WorkUnit w, int index) throws MJSException {
                    w.addEventListener(listeners[index], eventID[index], 
                            interval[index], handbacks[index]);
                }
            };
            accessInvocation(invocation);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    public void removeEventListener(Uuid[] targetIDs, final RemoteEventListener listeners[],
            final long[] eventID, final long[] interval) throws RemoteException,
            TransferableMJSException {
        
        try {
            // Same batching as the add: the lookup failures are collected and thrown after the
            // loop, and removals on the found units stay in effect.
            AccessInvocation invocation = new AccessInvocationWithoutReturn(targetIDs) {

                public void invoke(WorkUnit w, int index) throws MJSException {
                    w.removeEventListener(listeners[index], eventID[index], interval[index]);
                }
            };
            accessInvocation(invocation);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    public void removeEventListener(Uuid[] targetIDs, final RemoteEventListener listeners[]) throws RemoteException, TransferableMJSException {
        
        try {
            // Passes only the listener, so each work unit decides which of that listener's entries
            // to drop.
            AccessInvocation invocation = new AccessInvocationWithoutReturn(targetIDs) {

                public void invoke(WorkUnit w, int index) throws MJSException {
                    w.removeEventListener(listeners[index]);
                }
            };
            accessInvocation(invocation);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
}
