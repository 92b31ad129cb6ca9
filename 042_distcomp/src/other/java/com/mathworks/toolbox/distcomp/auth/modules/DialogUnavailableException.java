package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * An exception that indicates that it has not been possible to prompt the user for some request (and
 * therefore an authorisation action has failed).
 */
public final class DialogUnavailableException extends AuthorisationFailedException {

    public DialogUnavailableException(final UserIdentity identity, final Throwable cause) {
        super(AuthErrorCode.DialogUnavailable, identity, cause);
    }

    @Override
    protected Object[] getMessageArguments() {
        // The text comes from the error code alone; what actually stopped the prompt is kept in
        // the cause.
        return new Object[0]; // Fixed message
    }
}
