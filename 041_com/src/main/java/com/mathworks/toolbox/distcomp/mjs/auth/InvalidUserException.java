package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Exception used when a user fails authentication.
 * 
 */
public final class InvalidUserException extends AuthorisationFailedException {
    private final BaseMsgID fBaseMsgID;
    
    /**
     * Constructor
     * 
     * @param userIdentity The {@link UserIdentity} of the invalid user.
     * @param originalException The original exception that is causing this exception.
     */
    public InvalidUserException(final UserIdentity userIdentity, final Throwable originalException) {
        super(userIdentity, originalException);
        // userIdentity must be non-null because its simple username is read here.
        fBaseMsgID = new mjs.InvalidUser(userIdentity.getSimpleUsername());
    }
    
    @Override
    com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Builder getErrorData() {
        // This sets the INVALID_USER cause, unlike the two password exceptions, which report
        // INVALID_PASSWORD.
        return super.getErrorData().setCause(com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Cause.INVALID_USER);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
}
