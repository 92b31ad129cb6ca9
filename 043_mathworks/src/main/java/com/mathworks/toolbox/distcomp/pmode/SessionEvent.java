package com.mathworks.toolbox.distcomp.pmode;

import java.util.EventObject;

/** Base class for events that concern a Session.<br>
 */
public abstract class SessionEvent extends EventObject {

    private final Session fSession;

    /**
     * @param theSession the Session associated with this event
     */
    public SessionEvent(Session theSession) {
        // EventObject rejects a null source with IllegalArgumentException, so a Session is
        // required.
        super(theSession);
        // Kept with its own type so getSession() needs no cast from getSource().
        fSession = theSession;
    }

    /**
     * The session associated with this event
     * @return {@link Session} object associated with event
     */
    public Session getSession() { return fSession; }
}
