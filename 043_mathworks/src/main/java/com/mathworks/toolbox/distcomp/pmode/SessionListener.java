package com.mathworks.toolbox.distcomp.pmode;

import java.util.EventListener;

/** Interface implemented by classes wishing to be notified when Sessions close.
 */
public interface SessionListener extends EventListener {
    /**
     * Called when the session has shut down normally.
     * @param event the SessionEndedEvent describing the event.
     */
    public void sessionClosed(SessionEndedEvent event);

    /**
     * Called when the session has shut down due to an unexpected error. 
     * @param event the SessionEndedEvent describing the event.
     */
    public void sessionErrored(SessionEndedEvent event);

}
