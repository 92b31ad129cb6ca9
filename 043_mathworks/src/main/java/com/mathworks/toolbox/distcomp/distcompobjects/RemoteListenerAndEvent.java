/*
 * Pairs an unmarshalled remote listener with the event meant for it. recordEvent builds these
 * pairs and EventNotifier's thread unpacks them to call notify.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;

class RemoteListenerAndEvent {
    private RemoteEventListener fListener;
    private RemoteEvent fEvent;
    
    public RemoteListenerAndEvent(RemoteEventListener listener, RemoteEvent event) {
        this.fListener = listener;
        this.fEvent = event;
    }
    
    public RemoteEvent getEvent() {
        return this.fEvent;
    }
    
    public RemoteEventListener getListener() {
        return this.fListener;
    }
}
