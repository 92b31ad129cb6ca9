package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * A UserCreationException is thrown when the authorisation module tried to
 * create the user who authenticated and failed.
 */
public final class UserCreationException extends AuthorisationFailedException {

    /**
     * Standard constructor for the exception.
     * 
     * @param userIdentity is the UserIdentity that failed to authorise.
     */
    public UserCreationException(UserIdentity userIdentity) {
        super(AuthErrorCode.UserCreation, userIdentity);
    }

    @Override
    protected Object[] getMessageArguments() {
        // The user identity that could not be created is the only message argument.
        return new Object[] { getUserIdentity() };
    }

}
