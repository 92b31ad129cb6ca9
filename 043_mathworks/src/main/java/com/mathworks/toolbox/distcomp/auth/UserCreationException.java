/*
 * Signals that a user could not be created, with a fixed message naming the identity and an
 * optional cause.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Thrown if a user cannot be created.
 *
 */
public class UserCreationException extends AuthorisationFailedException {

    public UserCreationException(UserIdentity identity) {
        // A null identity throws NullPointerException here, because toString is called on it
        // directly.
        super(String.format("Cannot create user '%s'", identity.toString()), identity);
    }

    public UserCreationException(UserIdentity identity, Throwable cause) {
        super(String.format("Cannot create user '%s'", identity.toString()), identity, cause);
    }
}
