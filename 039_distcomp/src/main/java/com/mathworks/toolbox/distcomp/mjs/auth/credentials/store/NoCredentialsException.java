/*
 * Signals that a credential lookup found nothing for a user. The constructor builds one message ID
 * from that user's simple username, and both message getters return it. toTransferableException
 * packs the messages, the stack trace, the cause and the user into a
 * TransferableNoCredentialsException.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

/**
 * Thrown when no credentials are found for a given user identity.
 */
public final class NoCredentialsException extends AuthorisationFailedException {

    private final BaseMsgID fBaseMsgID;
    
    public NoCredentialsException(UserIdentity user) {
        super(user);
        
        // getUserIdentity() reads the user that super(user) stored, so that call must run first.
        fBaseMsgID = new mjs.NoCredentials(getUserIdentity().getSimpleUsername());
        
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

    @Override
    public TransferableNoCredentialsException toTransferableException() {
        // Every instance gets the same fixed error ID. The stack trace is sent as a string, and
        // this exception is also passed as the cause.
        return new TransferableNoCredentialsException(
                "parallel:cluster:MJSServerError",
                getMessageID(),
                getMessage(),
                getLocalizedMessage(),
                getClass().getName(),
                ExceptionUtils.getStackTraceString(this),
                this,
                getUserIdentity());
    }
    
    public static final class TransferableNoCredentialsException
        extends AuthorisationFailedException.TransferableAuthorisationFailedException {

        private static final long serialVersionUID = 1L;

        /**
         * The constructor is private, so instances come only from toTransferableException.
         */
        private TransferableNoCredentialsException(String errorID, String messageID, String message,
                                                   String localizedMessage, String exceptionType,
                                                   String stackTrace, Throwable cause, UserIdentity user) {
            super(errorID, messageID, message, localizedMessage, exceptionType, stackTrace, cause, user);
        }
    }
}
