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

    /**
     * The session whose listeners this event's receiver may add or remove itself from.
     */
    public Session getSessionService() { return fSession; }

    /**
     * A snapshot of the session: idle with its pool size while it runs, else the null session info.
     */
    public SessionInfo getSessionInfo() {
        if (!fSession.isSessionRunning()) {
            return SessionInfo.NULL_SESSION_INFO;
        }
        return SessionInfo.started(SessionInfo.starting("", "", Integer.MAX_VALUE, false, false),
                                   fSession.getPoolSize());
    }
}
