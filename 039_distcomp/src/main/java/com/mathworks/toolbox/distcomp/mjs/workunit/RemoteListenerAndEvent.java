package com.mathworks.toolbox.distcomp.mjs.workunit;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;

/**
 * Container for a RemoteEventListener and a RemoteEvent
 * 
 */
class RemoteListenerAndEvent {
    
    /**
     * Pairs a listener with the event meant for it, so the two are handled together.
     */
    private RemoteEventListener fListener;
    private RemoteEvent fEvent;
    
    /**
     * Constructor - stores the given listener and event.
     * @param listener
     * @param remoteEvent
     */
    public RemoteListenerAndEvent(final RemoteEventListener listener, final RemoteEvent remoteEvent) {
        fListener = listener;
        fEvent = remoteEvent;
    }
    
    /**
     * Get the RemoteEvent
     * @return the RemoteEvent
     */
    public RemoteEvent getEvent() {
        return fEvent;
    }
    
    /**
     * Get the RemoteEventListener
     * @return the RemoteEventListener
     */
    public RemoteEventListener getListener() {
        return fListener;
    }
}
