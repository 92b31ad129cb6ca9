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

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }
}
