/*
 * Signals that no credentials were supplied, as an authorisation failure tied to an optional user
 * identity. The message ID is chosen once at construction from that identity and serves as both
 * the plain and the localized message. toTransferableException copies the messages, class name,
 * stack trace and identity into a nested transferable exception.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

public final class NoCredentialsEnteredException extends AuthorisationFailedException {
    /**
     * Field initializers run after the superclass constructor returns, so chooseMessageID sees the
     * identity already handed to super.
     */
    private final BaseMsgID fBaseMsgID = chooseMessageID();

    public NoCredentialsEnteredException(final UserIdentity userID) {
        super(userID);
    }

    public NoCredentialsEnteredException(final UserIdentity userID, final Throwable cause) {
        super(userID, cause);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

    private BaseMsgID chooseMessageID() {
        // A null identity, as MatlabCommandWindowPrompt passes, selects the message without a
        // username; otherwise the simple username is embedded in the message.
        if (getUserIdentity() == null) {
            return new mjs.NoCredentialsEnteredNoUser();
        } else {
            return new mjs.NoCredentialsEntered(getUserIdentity().getSimpleUsername());
        }
    }

    @Override
    public TransferableNoCredentialsEnteredException toTransferableException() {
        // Every instance uses the same fixed error ID, passes this exception as the cause and
        // carries the same user identity.
        return new TransferableNoCredentialsEnteredException("parallel:cluster:MJSServerError",
                                                             getMessageID(),
                                                             getMessage(),
                                                             getLocalizedMessage(),
                                                             getClass().getName(),
                                                             ExceptionUtils.getStackTraceString(this),
                                                             this,
                                                             getUserIdentity());
    }

    public static final class TransferableNoCredentialsEnteredException
                        extends TransferableAuthorisationFailedException {

        private static final long serialVersionUID = 1L;

        /**
         * Private, so instances come only from toTransferableException.
         */
        private TransferableNoCredentialsEnteredException(final String id,
                                                          final String messageId,
                                                          final String message,
                                                          final String localizedMessage,
                                                          final String className,
                                                          final String simpleTrace,
                                                          final Throwable cause,
                                                          final UserIdentity userId) {
            super(id, messageId, message, localizedMessage, className, simpleTrace, cause, userId);
        }
    }

}
