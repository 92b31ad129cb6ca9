package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * An UnknownUserException is thrown when an unrecognised username is used in a
 * credential.
 */
public final class UnknownUserException extends AuthorisationFailedException {

    /**
     * Standard constructor for the exception.
     * 
     * @param userIdentity is the UserIdentity that failed to authorise.
     */
    public UnknownUserException(UserIdentity userIdentity) {
        super(AuthErrorCode.UnknownUser, userIdentity);
    }

    /**
     * Same message as the other constructor, with the underlying failure kept as the cause.
     */
    public UnknownUserException(UserIdentity userIdentity, Throwable throwable) {
        super(AuthErrorCode.UnknownUser, userIdentity, throwable);
    }

    @Override
    protected Object[] getMessageArguments() {
        // The user identity is the only message argument, for both constructors.
        return new Object[] { getUserIdentity() };
    }

}
