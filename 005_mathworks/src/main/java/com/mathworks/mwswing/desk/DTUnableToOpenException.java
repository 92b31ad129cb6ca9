package com.mathworks.mwswing.desk;

/**
 * Thrown to indicate that a document cannot be opened.
 */
public class DTUnableToOpenException extends Exception {
    /**
     * Constructs a new exception without a detailed message.
     */
    public DTUnableToOpenException() {
    }

    /**
     * Constructs a new exception with the given detailed message.
     */
    public DTUnableToOpenException(final String msg) {
        // The message is passed unchanged to Exception and returned by getMessage.
        super(msg);
    }
}
