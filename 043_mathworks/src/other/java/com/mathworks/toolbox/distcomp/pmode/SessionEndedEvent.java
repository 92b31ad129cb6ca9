package com.mathworks.toolbox.distcomp.pmode;

/** Event used to notify SessionListeners that a Session has ended.<br>
 * In some cases an error message may also be passed to give a reason for the event;
 * Use {@link SessionEndedEvent#getErrorMsg()} to get this String.  The error message
 * will be null when it is not relevant.
 */
public class SessionEndedEvent extends SessionEvent {
    
    private final String fErrorMsg;

    SessionEndedEvent(Session theSession, SessionShutdownEvent event) {
        super(theSession);
        // Only the error message is taken from the shutdown event; its shutdown state is not kept
        // here. The message may be null, including for an error shutdown.
        fErrorMsg = event.getErrorMsg();
    }

    /**
     * Retrieve the error message associated with this event, if any.
     * The error message will be null if there is no error message.
     * 
     * @return the error message associated with this event or null.
     */
    public String getErrorMsg() {
        return fErrorMsg;
    }
    
}
