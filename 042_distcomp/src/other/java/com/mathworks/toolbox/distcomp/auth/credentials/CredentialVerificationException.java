/*
 * Abstract base for failures found while checking credentials, passing an AuthErrorCode and user
 * identity to AuthorisationFailedException; subclasses such as CheckSignatureFailedException in
 * SignedPlainCredentials supply the message arguments.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;

/**
 * An {@code AuthorisationFailedException} caused during verification of credentials.
 */
public abstract class CredentialVerificationException extends AuthorisationFailedException {

    protected CredentialVerificationException(AuthErrorCode authErrorCode, UserIdentity userId) {
        super(authErrorCode, userId);
    }

    /**
     * Keeps the lower-level failure, such as a CryptoException from signature verification, as the
     * cause.
     */
    protected CredentialVerificationException(AuthErrorCode authErrorCode, UserIdentity userId, Throwable cause) {
        super(authErrorCode, userId, cause);
    }
}
