/*
 * Immutable outcome of one test: whether it passed, an optional error message, and whether the
 * caller should retry. The one- and two-argument constructors default the message to null and the
 * retry flag to true.
 */
package com.mathworks.toolbox.distcomp.mjs.test;

public class TestResult {

    private final boolean fSuccess;
    private final String fErrorMessage;
    private final boolean fShouldRetry;

    public TestResult( boolean success ) {
        this( success, null );
    }

    public TestResult( boolean success, String errorMessage ) {
        this( success, errorMessage, true );
    }
    public TestResult( boolean success, String errorMessage, boolean shouldRetry ) {
        fSuccess = success;
        fErrorMessage = errorMessage;
        fShouldRetry = shouldRetry;
    }

    public boolean isSuccess() {
        return fSuccess;
    }

    public String getErrorMessage() {
        return fErrorMessage;
    }
    
    public boolean getShouldRetry() {
        return fShouldRetry;
    }
}
