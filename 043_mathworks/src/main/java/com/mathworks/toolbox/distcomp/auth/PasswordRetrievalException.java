package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Thrown to indicate that there has been a problem retrieving a password.
 */
public class PasswordRetrievalException extends AuthorisationFailedException {
    /**
     * Constructor.
     * @param idpasswd The user identity.
     * @param cause The cause
     */
    public PasswordRetrievalException(UserIdentity idpasswd, Throwable cause) {
        // InvocationWithAuth keeps this failure out of the password prompt by passing null
        // instead.
        super("Unable to retrieve password for user " + idpasswd, idpasswd, cause);
    }
}
