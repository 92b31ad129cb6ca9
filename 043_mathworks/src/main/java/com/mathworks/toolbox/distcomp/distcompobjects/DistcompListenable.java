package com.mathworks.toolbox.distcomp.distcompobjects;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

/**
 * Interface that can be registered for receiving remote events.
 */
public interface DistcompListenable extends Distcomp {
    
    /**
     * This constant indicates that all event types should match.
     */
    long ALL_EVENTS = 0;

    /**
     * Event type for entering the queued state.
     */
    long EVENT_QUEUED_STATE = 1;

    /**
     * Event type for entering the running state.
     */
    long EVENT_RUNNING_STATE = 2;

    /**
     * Event type for entering the finished state.
     */
    long EVENT_FINISHED_STATE = 3;

    /**
     * Allows an event listener to be registered for a given type of event
     *
     * @param listener  the listener to register 
     * @param eventID   the event type for which we want events or ALL_EVENTS for all event types
     * @param interval  the interval of events we should skip before notifying
     * @param handback  the opaque object to send back in the event
     */
    void addEventListener( RemoteEventListener listener, long eventID, long interval, MarshalledObject handback );
    /**
     * Removes an event listener for the specified event type and interval
     */
    void removeEventListener( RemoteEventListener listener, long eventID, long interval );
    /**
     * Removes an event listener registered for all event types
     */
    void removeEventListener( RemoteEventListener listener );
    
}
