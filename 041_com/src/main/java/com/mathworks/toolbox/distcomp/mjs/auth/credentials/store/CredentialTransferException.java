package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

/**
 * Represents any sort of problem transferring credentials from the client to server.
 */
public final class CredentialTransferException extends AuthorisationFailedException {

    /**
     * Constructs a new exception with the given credential cause and thrown by the given user
     * identity.
     *
     * @param userIdentity User identity responsible for this exception.
     * @param cause        Exception detailing the cause of the credential transfer problem.
     */
    CredentialTransferException(UserIdentity userIdentity, Throwable cause) {
        // Package-private: only classes in the store package create this exception.
        super(userIdentity, cause);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BaseMsgID getFilledMessage() {
        // Assumes a non-null cause and user identity; either being null throws
        // NullPointerException.
        return new mjs.CredentialTransfer(getUserIdentity().getSimpleUsername(), getCause().getMessage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new mjs.CredentialTransfer(getUserIdentity().getSimpleUsername(), getCause().getLocalizedMessage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TransferableCredentialTransferException toTransferableException() {
        // Uses a fixed error id. It copies the message id, both messages, the class name and the
        // stack trace as a string, so these survive transfer to the client.
        return new TransferableCredentialTransferException("parallel:cluster:MJSServerError",
                getMessageID(), getMessage(), getLocalizedMessage(), getClass().getName(),
                ExceptionUtils.getStackTraceString(this), this, getUserIdentity());
    }

    /**
     * Credential transfer exception that is guaranteed to be bound for client-side transfer.
     */
    public static final class TransferableCredentialTransferException
    extends AuthorisationFailedException.TransferableAuthorisationFailedException {

        private static final long serialVersionUID = 1L;

        /**
         * Private: instances come only from toTransferableException.
         */
        private TransferableCredentialTransferException(final String errorId,
                final String messageId, final String message, final String localizedMessage,
                final String exceptionTypeName, final String stackTraceString,
                final Throwable cause, final UserIdentity userIdentity) {
            super(errorId, messageId, message, localizedMessage, exceptionTypeName,
                    stackTraceString, cause, userIdentity);
        }
    }
}
