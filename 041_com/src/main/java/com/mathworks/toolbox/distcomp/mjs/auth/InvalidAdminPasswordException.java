/*
 * Reports a failed admin-password check for one user. The constructor builds a message ID from the
 * user's simple username once, and both the plain and localized message hooks return that same ID.
 * The error data marks the cause as an invalid password. toTransferableException copies the
 * message, stack trace and user identity into the nested serializable type under a fixed error
 * identifier.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

/**
 * Exception used when a password specified for admin rights fails authentication.
 * 
 */
public final class InvalidAdminPasswordException extends AuthorisationFailedException {
    private final BaseMsgID fBaseMsgID;
    
    /**
     * Constructor
     *
     * @param userIdentify The UserIdentity with the invalid admin password.
     * @param cause The cause of the exception
     */
    public InvalidAdminPasswordException(final UserIdentity userIdentify, final Throwable cause) {
        super(userIdentify, cause);
        // userIdentify must be non-null, because getSimpleUsername is called on it straight after
        // the superclass constructor.
        fBaseMsgID = new mjs.InvalidAdminPassword(userIdentify.getSimpleUsername());
    }
    
    @Override
    com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Builder getErrorData() {
        // Builds on the superclass builder, so the fields it already set are kept and only the
        // cause is added.
        return super.getErrorData().setCause(com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Cause.INVALID_PASSWORD);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        // Returns the same ID as getFilledMessage, so both message forms come from one resource
        // entry.
        return fBaseMsgID;
    }
    
    @Override
    public TransferableInvalidAdminPasswordException toTransferableException() {
        // Passes this exception as the cause, along with its class name and stack trace as a
        // string.
        return new TransferableInvalidAdminPasswordException("parallel:cluster:MJSServerError", getMessageID(), 
                getMessage(), getLocalizedMessage(), getClass().getName(),
                ExceptionUtils.getStackTraceString(this), this, getUserIdentity());
    }
    
    /**
     * The transferable version of the InvalidAdminPasswordException.
     */
    public static final class TransferableInvalidAdminPasswordException extends TransferableAuthorisationFailedException {
        
        private static final long serialVersionUID = 1;

        /**
         * Private, so instances are created only through toTransferableException.
         */
        private TransferableInvalidAdminPasswordException(final String identifier, final String messageID, 
                                           final String message, final String localizedMessage,
                                           final String exceptionType, final String stackTraceString, 
                                           final Throwable cause, final UserIdentity userIdentity) {
            super(identifier, messageID, message, localizedMessage, exceptionType, stackTraceString, cause, userIdentity);
        }
    }
}
