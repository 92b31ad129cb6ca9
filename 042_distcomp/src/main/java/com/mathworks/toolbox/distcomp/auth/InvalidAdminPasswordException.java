/*
 * Authorisation failure with the InvalidAdminPassword code, which keeps the cause it is given.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Thrown when the admin password is invalid.
 */
public final class InvalidAdminPasswordException extends AuthorisationFailedException {

    public InvalidAdminPasswordException(UserIdentity userIdentity, Throwable throwable) {
        super(AuthErrorCode.InvalidAdminPassword, userIdentity, throwable);
    }

    @Override
    protected Object[] getMessageArguments() {
        // No arguments are passed, so the message does not include the user identity.
        return new Object[0];
    }

}
