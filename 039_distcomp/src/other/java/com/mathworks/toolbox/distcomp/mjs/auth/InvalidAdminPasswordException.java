/*
 * Signals that an admin call failed because the admin password was wrong, passing the user
 * identity and cause to the base class. The message ID is built once in the constructor and
 * returned for both the plain and the localized message. toTransferableException flattens the
 * exception into strings plus the user identity, held in a nested type that only this class can
 * construct.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

public final class InvalidAdminPasswordException extends AuthorisationFailedException {

    /**
     * Built without arguments, so the text does not vary with the identity.
     */
    private final BaseMsgID fBaseMsgID;

    /**
     * Construct an InvalidAdminPasswordException for the supplied UserIdentity and exception.
     *
     * @param identity
     *            The userIdentity that failed to have privileges to call an admin method.
     * @param cause
     *            The encapsulated Throwable that caused this exception to be constructed.
     */
    public InvalidAdminPasswordException(final UserIdentity identity, final Throwable cause) {
        super(identity, cause);
        fBaseMsgID = new mjs.InvalidAdminPassword();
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
     * Builds the message strings through the overridden getters at call time, and records this
     * class's name and the stack trace as text alongside the identity.
     */
    @Override
    public TransferableInvalidAdminPasswordException toTransferableException() {
        return new TransferableInvalidAdminPasswordException(
            "parallel:cluster:MJSServerError",
            getMessageID(), getMessage(), getLocalizedMessage(), this.getClass().getName(),
            ExceptionUtils.getStackTraceString(this), getUserIdentity());
    }

    public static final class TransferableInvalidAdminPasswordException extends
            TransferableAuthorisationFailedException {
        private static final long serialVersionUID = 1L;

        /**
         * Private, so instances come only from toTransferableException.
         */
        private TransferableInvalidAdminPasswordException(final String base, final String id,
                                                          final String message,
                                                          final String localizedMessage,
                                                          final String clientCause,
                                                          final String stackTrace, final UserIdentity userIdentity) {
            super(base, id, message, localizedMessage, clientCause, stackTrace, userIdentity);
        }
    }
}
