/*
 * Wraps the cause of a failed credential transfer under the CredentialTransfer error code,
 * together with the user identity involved.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Used to indicate when credentials could not be transferred to the Job Manager.
 */
public final class CredentialTransferException extends AuthorisationFailedException {

    CredentialTransferException(final UserIdentity userIdentity,
                                final Throwable cause) {

        super(AuthErrorCode.CredentialTransfer, userIdentity, cause);
    }

    /**
     * Supplies the user identity first and the cause second as the arguments for the error
     * message.
     */
    protected Object[] getMessageArguments() {

        return new Object[] { getUserIdentity(), getCause() };
    }
}
