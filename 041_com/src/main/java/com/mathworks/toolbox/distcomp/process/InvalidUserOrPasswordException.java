package com.mathworks.toolbox.distcomp.process;

/**
 * Thrown when a process cannot be started as a user because the user name or the password is
 * not valid.
 */
public class InvalidUserOrPasswordException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidUserOrPasswordException(final String message) {
        super(message);
    }
}
