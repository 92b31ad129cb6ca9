package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Thrown when an administration operation is attempted by a user with insufficient privileges.
 */
public final class NotAdminUserException extends AuthorisationFailedException {

    public NotAdminUserException(UserIdentity userIdentity, Throwable throwable) {
        super(AuthErrorCode.NotAdminUser, userIdentity, throwable);
    }

    @Override
    protected Object[] getMessageArguments() {
        // The message takes no arguments, so the user identity does not appear in its text.
        return new Object[0];
    }
}
