package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Exception thrown when an invalid password is used in an authentication.
 */
public final class InvalidPasswordException extends AuthorisationFailedException {

    public InvalidPasswordException(UserIdentity userIdentity) {
        super(AuthErrorCode.InvalidPassword, userIdentity);
    }

    @Override
    protected Object[] getMessageArguments() {
        // The user identity is the only message argument.
        return new Object[] { getUserIdentity() };
    }

}
