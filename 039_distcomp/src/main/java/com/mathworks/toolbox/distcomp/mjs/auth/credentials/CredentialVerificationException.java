/*
 * Abstract base for authorisation failures raised while verifying credentials; each constructor
 * passes the user identity, and optionally the underlying cause, straight to the parent
 * constructor.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;

public abstract class CredentialVerificationException extends AuthorisationFailedException {
    protected CredentialVerificationException(final UserIdentity userIdentity) {
        super(userIdentity);
    }

    protected CredentialVerificationException(final UserIdentity userIdentity,
                                              final Throwable cause) {
        super(userIdentity, cause);
    }
}
