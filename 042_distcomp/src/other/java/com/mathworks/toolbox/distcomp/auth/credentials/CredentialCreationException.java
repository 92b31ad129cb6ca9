package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;

/**
 * An {@code AuthorisationFailedException} caused during the creation of a {@link Credential} by a
 * {@link Credential#prepare} call.
 */
public abstract class CredentialCreationException extends AuthorisationFailedException {

    /**
     * Creates a new {@code CredentialCreationException} with the given {@link AuthErrorCode} and
     * {@link UserIdentity}.
     *
     * @param authErrorCode The {@code AuthErrorCode} for this exception to report.
     * @param userId        The {@code UserIdentity} for which the attempt to create a credential was
     *                      made.
     */
    protected CredentialCreationException(AuthErrorCode authErrorCode, UserIdentity userId) {
        // Used by failures with no underlying exception, such as a malformed password-file line in
        // AuthenticationToken.
        super(authErrorCode, userId);
    }

    /**
     * Creates a new {@code CredentialCreationException} with the given {@link AuthErrorCode} and
     * {@link UserIdentity}.
     *
     * @param authErrorCode The {@code AuthErrorCode} for this exception to report.
     * @param userId        The {@code UserIdentity} for which the attempt to create a credential was
     *                      made.
     * @param cause  An exception to use as the cause of this exception.
     */
    protected CredentialCreationException(AuthErrorCode authErrorCode, UserIdentity userId,
                                          Throwable cause) {
        // Used when a CryptoException caused the failure, as in EncryptFailedException and
        // DecryptFailedException, so it stays reachable through getCause.
        super(authErrorCode, userId, cause);
    }

}
