/*
 * Authorisation failure raised when credentials cannot be fetched from a remote provider. Its
 * user-facing message is built from the user's simple username and the cause's message.
 * toTransferableException copies the message ID, messages, class name, stack trace and user into a
 * nested serializable form tagged with a fixed server error identifier.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

public final class CredentialTransferException extends AuthorisationFailedException {
    CredentialTransferException(UserIdentity user, Throwable cause) {
        super(user, cause);
    }
    
    /**
     * Both message builders dereference getCause() and getUserIdentity(); within this package the
     * proxy supplies the caught exception as the cause.
     */
    @Override
    protected BaseMsgID getFilledMessage() {
        return new mjs.CredentialTransfer(getUserIdentity().getSimpleUsername(), getCause().getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new mjs.CredentialTransfer(getUserIdentity().getSimpleUsername(), getCause().getLocalizedMessage());
    }

    /**
     * The stack trace is flattened to a string, so the receiving side needs neither this throwable
     * nor its cause's classes to show it.
     */
    @Override
    public TransferableCredentialTransferException toTransferableException() {
        return new TransferableCredentialTransferException(
                                                    "parallel:cluster:MJSServerError",
                                                    getMessageID(),
                                                    getMessage(),
                                                    getLocalizedMessage(),
                                                    getClass().getName(),
                                                    ExceptionUtils.getStackTraceString(this),
                                                    getUserIdentity());
    }

    /**
     * The constructor is private, so instances come only from toTransferableException and always
     * mirror an existing CredentialTransferException.
     */
    public static final class TransferableCredentialTransferException extends TransferableAuthorisationFailedException {
        private static final long serialVersionUID = 1L;

        private TransferableCredentialTransferException(String id, 
                                   String messageId, 
                                   String message, 
                                   String localizedMessage, 
                                   String className, 
                                   String stackTrace, 
                                   UserIdentity user) {
            super(id, messageId, message, localizedMessage, className, stackTrace, user);
        }
    }
}
