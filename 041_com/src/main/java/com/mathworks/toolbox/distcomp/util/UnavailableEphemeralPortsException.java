package com.mathworks.toolbox.distcomp.util;

/**
 * Thrown when a connection cannot be made because no local ephemeral port is free to bind.
 */
public class UnavailableEphemeralPortsException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnavailableEphemeralPortsException() {
        super("No ephemeral port is available on this machine to make the connection.");
    }
}
