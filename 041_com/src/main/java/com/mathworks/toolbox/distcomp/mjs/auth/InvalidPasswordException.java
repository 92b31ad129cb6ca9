package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Exception used when a password fails authentication.
 * 
 */
public final class InvalidPasswordException extends AuthorisationFailedException {
    private final BaseMsgID fBaseMsgID;
    
    /**
     * Constructor - this is not a system password
     * 
     * {@link UserIdentity} of the user that attached invalid password.
     */
    public InvalidPasswordException(final UserIdentity userIdentity) {
        // This defaults to the ordinary user-password message, not either system-password variant.
        this(userIdentity, false, false);
    }
        
    /**
     * Constructor
     * 
     * @param userIdentity {@link UserIdentity} of the user that attached invalid password.
     * @param isSystemPassword <tt>true</tt> if this is related to the system password file.
     * @param isSystemPasswordFullAuth <tt>true</tt> if this is associated with full system password 
     * auth, <tt>false</tt> if this is associated with system password token auth.
     * 
     */
    public InvalidPasswordException(final UserIdentity userIdentity, 
            final boolean isSystemPassword, final boolean isSystemPasswordFullAuth) {
        super(userIdentity);
        // isSystemPasswordFullAuth is only read when isSystemPassword is true. For an ordinary
        // password it has no effect.
        if (isSystemPassword) {
            fBaseMsgID = isSystemPasswordFullAuth 
                ? new mjs.InvalidSystemPassword(userIdentity.getSimpleUsername())
                : new mjs.InvalidSystemPasswordToken(userIdentity.getSimpleUsername());
        } else {
            // userIdentity must be non-null on every branch because its simple username is read.
            fBaseMsgID = new mjs.InvalidPassword(userIdentity.getSimpleUsername());
        }
    }

    @Override
    com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Builder getErrorData() {
        // Every message variant (ordinary, system full auth, system token) reports the same
        // INVALID_PASSWORD cause.
        return super.getErrorData().setCause(com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Cause.INVALID_PASSWORD);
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
