package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * A pool session could not start. Subclasses say why, each with its own message.
 */
public class SessionStartupFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    protected SessionStartupFailedException() {
        super();
    }
}
