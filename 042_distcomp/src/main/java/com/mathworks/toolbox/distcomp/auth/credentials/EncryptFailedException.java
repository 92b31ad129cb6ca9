/*
 * Thrown by prepare in WebLicenseCredentials and AuthenticationToken when the encryptor raises a
 * CryptoException, wrapping that cause under AuthErrorCode.EncryptFailed.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;

/**
 * Thrown when a {@link Credential} could not be encrypted.
 *
 */
public final class EncryptFailedException extends CredentialCreationException {

    public EncryptFailedException(final UserIdentity userId, final Throwable cause) {
        super(AuthErrorCode.EncryptFailed, userId, cause);
    }

    @Override
    protected Object[] getMessageArguments() {
        // This error code's message takes no arguments.
        return new Object[0];
    }
}
