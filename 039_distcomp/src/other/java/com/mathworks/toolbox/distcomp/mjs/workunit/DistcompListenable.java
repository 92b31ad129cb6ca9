/*
 * Callback contract for one listenable object. Listeners register under an event id with an
 * interval and a handback, and are removed by listener, event id and interval, or by listener
 * alone.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

/**
 * Interface that all objects which must be able to handle callbacks
 * must implement.
 */
public interface DistcompListenable extends Distcomp { 
    
    /**
     * Zero acts as the wildcard. In DistcompListenableImpl.recordEvent, a listener registered with
     * ALL_EVENTS matches every recorded event id, while ids 1 to 3 match only themselves.
     */
    public static final long ALL_EVENTS = 0;
    public static final long EVENT_QUEUED_STATE = 1;
    public static final long EVENT_RUNNING_STATE = 2;
    public static final long EVENT_FINISHED_STATE = 3;
    
    public void addEventListener(RemoteEventListener listener, long eventID, long interval, MarshalledObject handback);
    
    public void removeEventListener(RemoteEventListener listener, long eventID, long interval);
    
    public void removeEventListener(RemoteEventListener listener);

}
