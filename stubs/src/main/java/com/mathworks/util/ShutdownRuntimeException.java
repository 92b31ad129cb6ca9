package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.ShutdownRuntimeException), not served
 * by any registry: thrown by a host service asked for something while the program shuts down.
 */
public class ShutdownRuntimeException extends RuntimeException {
    public ShutdownRuntimeException(String message) {
        super(message);
    }
}
