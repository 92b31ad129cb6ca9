package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Indicates an error occurred when attempting to execute a remote command
 * request.
 * 
 */
public abstract class RemoteExecutionException extends Exception {

    /**
     * What failed: connecting to the host, starting the remote operation, or completing it.
     */
    public enum ErrorCode {
        CONNECT,
        STARTOP,
        COMPLETEOP
    }

    /** The code given at construction, or null for the kind's default. */
    private ErrorCode fErrorCode = null;

    /**
     * The error code that makes the message of an exception built from one, with the arguments of
     * getMessageArguments; null for an exception built from a message.
     */
    private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;

    /**
     * Abstract, so only a concrete subclass of this checked exception can be thrown.
     */
    public RemoteExecutionException(String msg) {
        super(msg);
        fErrorMessageCreator = null;
    }

    public RemoteExecutionException(Throwable cause) {
        super(cause);
        fErrorMessageCreator = null;
    }

    public RemoteExecutionException(String msg, Throwable cause) {
        super(msg, cause);
        fErrorMessageCreator = null;
    }

    public RemoteExecutionException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator) {
        super();
        fErrorMessageCreator = errorMsgCreator;
    }

    public RemoteExecutionException(final I18nMatlabIdentifiedMessageCreator errorMsgCreator, final Throwable cause) {
        super(cause);
        fErrorMessageCreator = errorMsgCreator;
    }

    public RemoteExecutionException(final ErrorCode errorCode) {
        super();
        fErrorMessageCreator = null;
        fErrorCode = errorCode;
    }

    public RemoteExecutionException(final ErrorCode errorCode, final String msg) {
        super(msg);
        fErrorMessageCreator = null;
        fErrorCode = errorCode;
    }

    /**
     * @return the code given at construction; else a failure to start the operation, as a
     * dispatch exception is, or to complete it, for a fulfillment exception.
     */
    public ErrorCode getErrorCode() {
        if (fErrorCode != null) {
            return fErrorCode;
        }
        return (this instanceof FulfillmentException) ? ErrorCode.COMPLETEOP : ErrorCode.STARTOP;
    }

    /**
     * The values that fill the holes of the error code's message.
     */
    protected Object[] getMessageArguments() {
        return new Object[0];
    }

    /**
     * @return true if {@code obj} has the same error code, message and kind of cause.
     */
    protected final boolean sameRemoteExecutionExceptionAs(final RemoteExecutionException obj) {
        if (fErrorMessageCreator != obj.fErrorMessageCreator) {
            return false;
        }
        if (getMessage() == null ? obj.getMessage() != null : !getMessage().equals(obj.getMessage())) {
            return false;
        }
        if (getCause() == null) {
            return obj.getCause() == null;
        }
        return obj.getCause() != null && getCause().getClass().equals(obj.getCause().getClass());
    }

    @Override
    public String getMessage() {
        return fErrorMessageCreator == null ? super.getMessage() : fErrorMessageCreator.createMessage(getMessageArguments());
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator == null ? super.getLocalizedMessage() : fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    }
}
