package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.util.HasMatlabSpecificMessage;

/**
 * Exception to indicate that there was a problem communicating with a remote machine.
 * <p>
 * All code to convert from a {@link RemoteExecutionException} should do it via this type,
 * to ensure that all error codes remain constant.
 */
abstract class RemoteMachineException extends Exception {
    
    /** The error id associated with this code. */
    public static enum ErrorCode {
        /**
         * STATE has no RemoteExecutionException counterpart, so only the constructors taking an
         * ErrorCode produce it.
         */
        CONNECT("CouldNotConnect"),
        STARTOP("CouldNotStartRemoteOperation"),
        COMPLETEOP("CouldNotCompleteRemoteOperation"),
        STATE("BadClientState");
        
        private final String fMatlabCode;
        
        /**
         * Creates a new enumeration.
         * @param code The code to be tied to this constant.
         */
        private ErrorCode(final String code) {
            // Each constant carries the MATLAB error id returned by getMatlabErrorId.
            fMatlabCode = code;
        }
        
        /**
         * @return The MATLAB error id associated with this enum.
         */
        public String getMatlabErrorId() {
            return fMatlabCode;
        }
        
        /**
         * Convert from a RemoteExecutionException constant to a RemoteMachineException constant.
         * @param reErrorCode The constant to convert.
         * @return The matching constant.
         * @throws AssertionError When the input has a constant that this class does not understand.
         */
        static ErrorCode errorCodeFromREErrorCode(final RemoteExecutionException.ErrorCode reErrorCode) {
            // Constants are compared by identity. Any other value, including null, reaches the
            // AssertionError, which is an Error and is not caught by catch blocks for Exception.
            if (RemoteExecutionException.ErrorCode.CONNECT == reErrorCode) {
                return CONNECT;
            } else if (RemoteExecutionException.ErrorCode.STARTOP == reErrorCode) {
                return STARTOP;
            } else if (RemoteExecutionException.ErrorCode.COMPLETEOP == reErrorCode) {
                return COMPLETEOP;
            } else {
                throw new AssertionError("Someone added a new sort of error code to "
                    + RemoteExecutionException.class.getName());
            }
        }
    }
    
    private final ErrorCode fErrorCode;

    /**
     * Creates an exception with the given code and message.
     * 
     * @param errorCode
     *            The code for this case.
     * @param reason
     *            The message.
     */
    RemoteMachineException(final ErrorCode errorCode, final String reason) {
        super(reason);
        fErrorCode = errorCode;
    }

    /**
     * Converts from a {@link RemoteExecutionException} to our error form.
     * 
     * @param methodDescription
     *            Describes the method called on this class.
     * @param e
     *            The thrown exception.
     */
    RemoteMachineException(final String methodDescription, final RemoteExecutionException e) {
        super(createMessage(methodDescription, e), e);
        // The code comes from the cause, so a cause with an unmapped code makes this constructor
        // throw AssertionError.
        fErrorCode = ErrorCode.errorCodeFromREErrorCode(e.getErrorCode());
    }
    
    /**
     * Converts from a non-{@link RemoteExecutionException} to our error form.
     * 
     * @param errorCode  The code for this case.
     * @param methodDescription
     *            Describes the method called on this class.
     * @param e
     *            The thrown exception.
     */
    RemoteMachineException(final ErrorCode errorCode, final String methodDescription, final Exception e) {
        super(createMessage(methodDescription, e), e);
        fErrorCode = errorCode;
    }
    
    /**
     * A constant to describe this exception.
     * @return The error code.
     */
    public ErrorCode getErrorCode() {
        return fErrorCode;
    }
    
    /**
     * Creates the message for the superclass from the context and inner exception.
     * 
     * @param methodDescription
     * @param e
     * @return The description of the context and inner exception.
     */
    private static String createMessage(final String methodDescription, final Exception e) {
        // Produces "description: message", e.g. "Copy" and a cause reading "timeout" give "Copy:
        // timeout". A cause without a message gives "Copy: null".
        return methodDescription + ": " + createMessage(e);
    }
    
    /**
     * Converts from an exception to a string.
     * 
     * @param e
     *            The exception to convert.
     * @return The string, maybe using a MATLAB-specific message.
     */
    private static String createMessage(final Exception e) {
        String message = null;
        
        // When the cause offers a MATLAB-specific message, it is used instead of getMessage.
        if (e instanceof HasMatlabSpecificMessage) {
            message = ((HasMatlabSpecificMessage) e).getMatlabSpecificMessage();
        } else {
            message = e.getMessage();
        }
        
        return message;
    }
}
