/*
 * Event object announcing that a peer session has ended, sourced from that session and carrying
 * the shutdown event's error message.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

import java.util.EventObject;

public final class PeerSessionEndedEvent extends EventObject {
    private final HasI18nMatlabIdentifiedMessage fErrorMsg;

    /**
     * Package-private, so only code in this package creates these events.
     */
    PeerSessionEndedEvent(final PeerSession aSession, final SessionShutdownEvent anEvent) {
        super(aSession);
        fErrorMsg = anEvent.getErrorMsg();
    }

    public HasI18nMatlabIdentifiedMessage getErrorMsg() {
        return fErrorMsg;
    }
}
