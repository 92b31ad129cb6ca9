package com.mathworks.util;

/**
 * Stand-in for the host's exception thrown when a wait on the engine thread fails (the
 * host engine is not rebuilt).
 */
public class MatlabThreadException extends Exception {
    public MatlabThreadException(String message) {
        super(message);
    }
}
