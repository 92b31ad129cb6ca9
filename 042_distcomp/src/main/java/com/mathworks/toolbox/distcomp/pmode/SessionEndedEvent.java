package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

/**
 * Event recording the shutdown of a {@link Session}.
 */
public class SessionEndedEvent extends SessionEvent {

    private final HasI18nMatlabIdentifiedMessage fErrorMsg;

    SessionEndedEvent(Session aSource, SessionShutdownEvent aEvent) {
        super(aSource);
        // Only the error message is kept from the shutdown event; the event itself is not retained
        // by this object.
        fErrorMsg = aEvent.getErrorMsg();
    }

    /**
     * Returns the error message carried by the shutdown event.
     */
    public HasI18nMatlabIdentifiedMessage getErrorMsg() {
        return fErrorMsg;
    }
}
