package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Exception thrown when a user is not found on the system
 */
public class UnknownUserException extends AuthorisationFailedException {

    public UnknownUserException(UserIdentity id) {
        // The message embeds the identity's string form; the same identity is kept for
        // getUserIdentity.
        super("Unknown user " + id, id);
    }

    public UnknownUserException(UserIdentity id, Throwable thr) {
        super("Unknown user " + id, id, thr);
    }
}
