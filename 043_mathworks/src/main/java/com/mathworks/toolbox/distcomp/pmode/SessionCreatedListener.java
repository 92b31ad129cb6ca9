package com.mathworks.toolbox.distcomp.pmode;

import java.util.EventListener;

/** Interface for SessionCreatedListeners - listen for the SessionFactory to create a new Session.<br>
 */
public interface SessionCreatedListener extends EventListener {
    /**
     * Called when a new Session has is created.
     * @param event the SessionCreatedEvent describing the event.
     */
    public void sessionCreated(SessionCreatedEvent event);
}
