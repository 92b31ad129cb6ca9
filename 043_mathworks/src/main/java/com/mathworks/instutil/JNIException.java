package com.mathworks.instutil;

/**
 * Thrown when the native instutil library cannot be loaded or one of its calls fails.
 */
public class JNIException extends Exception {

    public JNIException(final Throwable cause) {
        super(cause);
    }
}
