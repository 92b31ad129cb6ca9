/*
 * Checked exception that carries an ErrorType and the underlying exception; getCause returns that
 * stored exception, because the superclass is built without a cause.
 */
package com.mathworks.toolbox.coder.nide;

public final class NideException extends Exception {
    private final ErrorType fErrorType;
    private final Exception fCause;

    public enum ErrorType {
        LOAD_FAILED,
    }

    public NideException(final ErrorType errorType, final Exception cause) {
        super();
        fErrorType = errorType;
        fCause = cause;
    }

    @Override
    public Exception getCause() {
        return fCause;
    }

    public ErrorType getErrorType() {
        return fErrorType;
    }
}
