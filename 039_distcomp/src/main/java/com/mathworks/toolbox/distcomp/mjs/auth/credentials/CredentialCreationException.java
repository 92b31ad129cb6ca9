/*
 * Abstract base for authorisation failures raised while building credentials, such as encryption
 * or decryption errors; each constructor hands the user identity, and optionally a cause, to the
 * parent.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;

public abstract class CredentialCreationException extends AuthorisationFailedException {
    protected CredentialCreationException(final UserIdentity userIdentity) {
        super(userIdentity);
    }

    protected CredentialCreationException(final UserIdentity userIdentity,
                                          final Throwable cause) {
        super(userIdentity, cause);
    }
}
