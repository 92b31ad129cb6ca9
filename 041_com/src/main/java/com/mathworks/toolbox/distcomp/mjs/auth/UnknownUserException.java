/*
 * Signals that a user identity is not known, with or without an underlying cause. Both
 * constructors build the message ID from the simple username of the stored identity. Both message
 * getters return that one ID. The error data is the base data with cause UNKNOWN_USER.
 * toTransferableException wraps the messages, class name and stack trace in a nested serializable
 * type for the client.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Builder;
import com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Cause;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

public final class UnknownUserException extends AuthorisationFailedException {
    private final BaseMsgID fBaseMsgID;
    
    public UnknownUserException(final UserIdentity userIdentity) {
        super(userIdentity);
        // Reads the identity back through getUserIdentity after the superclass has stored it,
        // rather than using the argument directly.
        fBaseMsgID =  new mjs.UnknownUser(getUserIdentity().getSimpleUsername());
    }
    
    /**
     * Same as the one-argument constructor except that the cause is passed to the superclass.
     */
    public UnknownUserException(final UserIdentity userIdentity, final Throwable cause) {
        super(userIdentity, cause);
        fBaseMsgID =  new mjs.UnknownUser(getUserIdentity().getSimpleUsername());
    }

    @Override
    Builder getErrorData() {
        // Only the cause field is added to the error data built by the superclass.
        return super.getErrorData().setCause(Cause.UNKNOWN_USER);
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
    public TransferableUnknownUserException toTransferableException() {
        // Uses the same message catalog string as the other authorisation exceptions here and
        // passes this exception as the cause.
        return new TransferableUnknownUserException("parallel:cluster:MJSServerError",
                                                    getMessageID(),
                                                    getMessage(), 
                                                    getLocalizedMessage(),
                                                    getClass().getName(), 
                                                    ExceptionUtils.getStackTraceString(this),
                                                    this, 
                                                    getUserIdentity());
    }
    
    /**
     * Adds no fields of its own; the receiver can use its type to detect an unknown-user failure.
     */
    public static final class TransferableUnknownUserException extends TransferableAuthorisationFailedException {
        private static final long serialVersionUID = 1L;

        private TransferableUnknownUserException(final String messageCatalog,
                                                 final String messageID,
                                                 final String message,
                                                 final String localizedMessage,
                                                 final String remoteClassName,
                                                 final String stackTrace,
                                                 final Throwable cause,
                                                 final UserIdentity username) {
            super(messageCatalog,
                  messageID,
                  message,
                  localizedMessage,
                  remoteClassName, 
                  stackTrace,
                  cause,
                  username);
        }
        
    }

}
