package com.mathworks.toolbox.distcomp.test;

/**
 * Used by {@link TwoWayCommTester} to differentiate the cause of
 * a communication error.
 *
 */
public class CommTestException extends Exception {

    /**
     * Wraps the underlying failure; printCommErrorMessage unwraps one level to report that cause
     * instead.
     */
    public CommTestException(final Throwable cause) {
        super(cause);
    }
}
