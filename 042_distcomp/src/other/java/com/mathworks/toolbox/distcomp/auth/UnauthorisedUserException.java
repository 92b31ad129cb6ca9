package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * An UnauthorisedUserException is thrown when a user is not authorised for
 * this job manager.
 */
public final class UnauthorisedUserException extends AuthorisationFailedException {

    public UnauthorisedUserException(UserIdentity userIdentity) {
        super(AuthErrorCode.UnauthorisedUser, userIdentity);
    }

    @Override
    protected Object[] getMessageArguments() {
        // The user identity is the only message argument.
        return new Object[] { getUserIdentity() };
    }

}
