package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Thrown when the password supplied by the user is not the correct one
 * for the authentication scheme.
 */
public class InvalidPasswordException extends AuthorisationFailedException {

    public InvalidPasswordException(UserIdentity id) {
        // The message uses the identity's string form, so a null id gives "Invalid password for
        // user null".
        super("Invalid password for user " + id, id);
    }    

    public InvalidPasswordException(UserIdentity id, Throwable thr) {
        super("Invalid password for user " + id, id, thr);
    }
}
