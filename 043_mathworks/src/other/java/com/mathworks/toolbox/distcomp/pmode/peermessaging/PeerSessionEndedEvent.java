/*
 * Event handed to session listeners when a peer session ends, naming the session as its source and
 * keeping the shutdown's error message.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.SessionShutdownEvent;

import java.util.EventObject;

public final class PeerSessionEndedEvent extends EventObject {
    private final String fErrorMsg;
    // package private:
    PeerSessionEndedEvent(PeerSession session, SessionShutdownEvent event) {
        super(session);
        // Copied at construction; the shutdown event itself is not kept.
        fErrorMsg = event.getErrorMsg();
    }
    public String getErrorMsg() {
        return fErrorMsg;
    }
}
