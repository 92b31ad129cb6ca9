/*
 * Signals that an authenticated identity lacks admin rights. The message ID is filled with the
 * simple username when the exception is built. Both message getters return that same ID. The error
 * data is the base data with cause NO_ADMIN_USER. toTransferableException copies messages, class
 * name and stack trace into a nested serializable type for the client.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Builder;
import com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Cause;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

public final class NotAdminUserException extends AuthorisationFailedException {
    private final BaseMsgID fBaseMsgID;
    
    public NotAdminUserException(final UserIdentity userIdentity, final Throwable cause) {
        super(userIdentity, cause);
        // Calls getSimpleUsername on the argument, so a null identity fails here with a
        // NullPointerException.
        fBaseMsgID =  new mjs.NotAdminUser(userIdentity.getSimpleUsername());
    }
    
    @Override
    Builder getErrorData() {
        // Starts from the superclass error data and only adds the NO_ADMIN_USER cause.
        return super.getErrorData().setCause(Cause.NO_ADMIN_USER);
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
    public TransferableNotAdminUserException toTransferableException() {
        // Passes this exception as the cause and its stack trace as a string, so the client gets
        // both the object and a text trace.
        return new TransferableNotAdminUserException("parallel:cluster:MJSServerError",
                                                     getMessageID(),
                                                     getMessage(), 
                                                     getLocalizedMessage(),
                                                     getClass().getName(), 
                                                     ExceptionUtils.getStackTraceString(this),
                                                     this, 
                                                     getUserIdentity());
    }
    
    /**
     * Adds no state of its own; its distinct type lets the receiver tell an admin failure from
     * other authorisation failures.
     */
    public static final class TransferableNotAdminUserException extends TransferableAuthorisationFailedException {
        private static final long serialVersionUID = 1L;

        private TransferableNotAdminUserException(final String messageCatalog,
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
