package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

/**
 * Represents a distcomp object that can fire events
 * 
 */
public interface DistcompListenable extends Distcomp {
    /** The event ID that matches every event. */
    long ALL_EVENTS = 0;

    /**
     * Add the supplied event listener for the specified event (including all
     * descendant events) on the target object. The semantics of this operation
     * are as follows:
     * <ul>
     * <li>Event filtering is NOT supported.
     * <li>Subscriptions and leases are managed on a per-client basis i.e. there
     * is one lease per (client, target ID, listener) tuple, NOT one lease per
     * (client, target ID, listener, event ID) tuple.
     * </ul>
     * 
     * @param listener
     *            a remote event listener
     * @param eventID
     *            a long to distinguish events within same source and handback
     * @param leaseDuration
     *            lease duration in milliseconds
     * @param mObj
     *            the marshalled object containing handback information
     * 
     */
    void addEventListener(RemoteEventListener listener, long eventID,
        long leaseDuration, MarshalledObject<RemoteEventListener> mObj);

    /**
     * Add the supplied event listener for the specified event on the target
     * object.
     *
     * Subscriptions and leases will be managed on a per-client basis
     * (regardless of the specified event type) i.e. there
     * will be one lease per (client, listener, targetID, eventType).
     *
     * @param eventType
     *            the type of event on which to fire
     * @param factory
     *            a factory that can create listeners for the specified event
     *            type.
     *
     */
    void addEventListener(EventType eventType,
        DistcompEventListenerFactory factory);
    
    /**
     * Remove the supplied event listener for the specified event (including all
     * descendant events) on the target object.
     * 
     * @param listener
     *            the remote listener
     * @param leaseDuration
     *            the lease duration in milliseconds
     * @param eventID
     *            the event ID holding information about event and its child
     *            events.
     * 
     */
    void removeEventListener(RemoteEventListener listener, long eventID,
        long leaseDuration);
}
