package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Exception thrown when authorisation has failed for some reason.
 */
public abstract class AuthorisationFailedException extends Exception {

    /**
     * The identity is stored exactly as given, and may be null; getUserIdentity returns that same
     * reference.
     */
    private UserIdentity fUserIdentity;
    
    public AuthorisationFailedException(String msg, UserIdentity id) {
        super(msg);
        fUserIdentity = id;
    }

    public AuthorisationFailedException(String msg, UserIdentity id, Throwable thr) {
        super(msg, thr);
        fUserIdentity = id;
    }

    /**
     * The catalogue error of a failure that names its message by code (null where a text is given).
     */
    private AuthErrorCode fAuthErrorCode;

    protected AuthorisationFailedException(AuthErrorCode authErrorCode, UserIdentity id) {
        fAuthErrorCode = authErrorCode;
        fUserIdentity = id;
    }

    protected AuthorisationFailedException(AuthErrorCode authErrorCode, UserIdentity id, Throwable thr) {
        super(thr);
        fAuthErrorCode = authErrorCode;
        fUserIdentity = id;
    }

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /**
     * The arguments of a coded message: none unless a failure names its own.
     */
    protected Object[] getMessageArguments() {
        return new Object[0];
    }

    @Override
    public String getMessage() {
        return fAuthErrorCode == null ? super.getMessage() : fAuthErrorCode.createMessage(getMessageArguments());
    }
}
