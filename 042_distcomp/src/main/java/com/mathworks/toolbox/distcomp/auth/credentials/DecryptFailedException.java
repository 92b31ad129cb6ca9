/*
 * Signals a failed credential decryption under AuthErrorCode.DecryptFailed, keeping the affected
 * user identity and the underlying cause.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;

/**
 * Thrown when a {@link Credential} could not be decrypted.
 *
 */
public final class DecryptFailedException extends CredentialCreationException {

    public DecryptFailedException(final UserIdentity userId, final Throwable cause) {
        super(AuthErrorCode.DecryptFailed, userId, cause);
    }

    @Override
    protected Object[] getMessageArguments() {
        // No arguments are filled into this error code's message.
        return new Object[0];
    }
}
