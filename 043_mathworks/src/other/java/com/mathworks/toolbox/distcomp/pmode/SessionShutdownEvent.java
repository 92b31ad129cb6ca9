package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.util.EventObject;

/**
 * Event describing the shutdown of a session.<br>
 * In some cases an error message may also be passed to give a reason for the event;
 * Use {@link SessionShutdownEvent#getErrorMsg()} to get this String.  The error message
 * will be null when it is not relevant.
 */
public class SessionShutdownEvent extends EventObject {
    
    /** The ways a session can shut down */
    public enum ShutdownState { NORMAL, ERROR };

    /**
     * Either NORMAL or ERROR; the error message is independent of this value.
     */
    private final ShutdownState fShutdownState;
    private final String fErrorMsg;

    /**
     * @param source the source of the event
     * @param state the state described by this event 
     */
    public SessionShutdownEvent(ShutdownHandler source, ShutdownState state) {
        // EventObject requires a non-null source.
        super(source);
        fShutdownState = state;
        // This form always leaves the message null; use the three-argument form to give a reason.
        fErrorMsg = null;
    }

    /**
     * @param source the source of the event
     * @param state the state of the listener described by this event
     * @param errMsg the error message, if appropriate, associated with this event
     */
    public SessionShutdownEvent(ShutdownHandler source, ShutdownState state, String errMsg) {
        super(source);
        fShutdownState = state;
        // Stored as given, so it may be null even when the state is ERROR.
        fErrorMsg = errMsg;
    }

    /**
     * Retrieves the shutdown state described by this event 
     * @return {@link ShutdownState}
     */
    public ShutdownState getShutdownState() {
        return fShutdownState;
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
