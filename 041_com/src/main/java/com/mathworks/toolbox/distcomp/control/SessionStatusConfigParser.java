/*
 * Static factory that hands out a new SessionStatusCommand on each call; the private constructor
 * prevents instances of the class itself.
 */
package com.mathworks.toolbox.distcomp.control;

/**
 * Factory for SessionStatusCommand
 */
public class SessionStatusConfigParser {

    /**
     * Private constructor
     */
    private SessionStatusConfigParser() {
    }

    public static SessionStatusCommand createSessionStatusCommand() {
        return new SessionStatusCommand();
    }
}
