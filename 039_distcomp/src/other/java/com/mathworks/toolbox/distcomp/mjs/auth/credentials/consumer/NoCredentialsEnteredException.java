/*
 * Signals that the user did not supply credentials at a prompt. The message ID is fixed at
 * construction from the user identity: one text names the user, and another is used when the
 * identity is null, as it is for command-window failures. toTransferableException copies the
 * identifiers, messages, class name and stack trace text into a nested exception type that
 * declares a serialVersionUID.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

public final class NoCredentialsEnteredException
    extends AuthorisationFailedException {

    /**
     * Field initializers run after the superclass constructor returns, so chooseMessageID sees the
     * identity passed to super(...).
     */
    private final BaseMsgID fBaseMsgID = chooseMessageID();

    public NoCredentialsEnteredException(final UserIdentity userIdentity) {
        super(userIdentity);
    }

    public NoCredentialsEnteredException(final UserIdentity userIdentity,
                                         final Throwable cause) {
        super(userIdentity, cause);
    }
    
    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

    /**
     * For example, the null identity passed by MatlabCommandWindowPrompt selects
     * NoCredentialsEnteredNoUser.
     */
    private BaseMsgID chooseMessageID() {
        if (getUserIdentity() == null) {
            return new mjs.NoCredentialsEnteredNoUser();
        } else {
            return new mjs.NoCredentialsEntered(getUserIdentity().getSimpleUsername());
        }
    }

    public TransferableNoCredentialsEnteredException toTransferableException() {
        // Uses a fixed server error ID and flattens the stack trace to a string.
        return new TransferableNoCredentialsEnteredException(
            "parallel:cluster:MJSServerError",
            getMessageID(),
            getMessage(),
            getLocalizedMessage(),
            getClass().getName(),
            ExceptionUtils.getStackTraceString(this),
            getUserIdentity());
    }
    
    public static final class TransferableNoCredentialsEnteredException
        extends TransferableAuthorisationFailedException {
        
        private static final long serialVersionUID = 1;

        /**
         * Private, so instances come only from toTransferableException.
         */
        private TransferableNoCredentialsEnteredException(final String errorID,
                                                          final String messageID,
                                                          final String message,
                                                          final String localizedMessage,
                                                          final String delegateClassName,
                                                          final String delegateStackTrace,
                                                          final UserIdentity userIdentity) {
            super(errorID,
                  messageID,
                  message,
                  localizedMessage,
                  delegateClassName,
                  delegateStackTrace,
                  userIdentity);
        }
    }
    
}
