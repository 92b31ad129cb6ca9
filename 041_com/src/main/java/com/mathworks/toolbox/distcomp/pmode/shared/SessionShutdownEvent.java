package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

import java.util.EventObject;

/**
 * The event object passed to the session connections
 * when a process shuts down.
 */
public class SessionShutdownEvent extends EventObject {
    /** State of the shutdown. */
    private final ShutdownState fShutdownState;
    
    /** If an error has occured, sometimes we can pass through an error message. */
    private final HasI18nMatlabIdentifiedMessage fErrorMsg;
    
    /**
     * Shutdown states of a session.
     */
    public enum ShutdownState {
       /** Shutdown occurred due to normal circumstance. */
       NORMAL,
       /** Shutdown occurred due to abormal circumstance. */
       ERROR;
    }

    /**
     * Constructor.
     * @param aSource The ShutdownHandler from which the event originated.
     * @param aShutdownState The state of the Session.
     */
    public SessionShutdownEvent( final ShutdownHandler aSource,
                                 final ShutdownState aShutdownState ) {
        // The source is the ShutdownHandler, but getSource() returns it typed only as Object.
        super( aSource );
        fShutdownState = aShutdownState;
        // Events built with this constructor never carry a message.
        fErrorMsg      = null;
    }
    
    /**
     * A message may come with either state, including NORMAL.
     */
    public SessionShutdownEvent( final ShutdownHandler aSource,
                                 final ShutdownState aShutdownState,
                                 final HasI18nMatlabIdentifiedMessage anErrorMsg) {
        super( aSource );
        fShutdownState = aShutdownState;
        fErrorMsg      = anErrorMsg;
    }

    /**
     * Get the shutdown state.
     * @return The shutdown state.
     */
    public ShutdownState getShutdownState() {
        return fShutdownState;
    }

    /**
     * Get the HasI18nMatlabIdentifiedMessage attached to this ShutdownEvent if any
     * @return The HasI18nMatlabIdentifiedMessage
     */
    public HasI18nMatlabIdentifiedMessage getErrorMsg() {
        // This is null for events from the two-argument constructor, or when null was passed.
        // Check for null before use.
        return fErrorMsg;
    }
}
