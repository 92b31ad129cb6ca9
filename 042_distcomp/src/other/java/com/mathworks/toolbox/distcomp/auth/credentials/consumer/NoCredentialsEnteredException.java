package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Thrown when credentials could not be obtained from the user, for example when the user cancels
 * a login dialog or the prompt fails.
 */
public final class NoCredentialsEnteredException
    extends AuthorisationFailedException {

    /**
     * originalPrincipal may be null, as MatlabCommandWindowPrompt passes.
     */
    public NoCredentialsEnteredException(UserIdentity originalPrincipal) {
        super(AuthErrorCode.NoCredentialsEntered, originalPrincipal);
    }

    public NoCredentialsEnteredException(UserIdentity originalPrincipal, Throwable cause) {
        super(AuthErrorCode.NoCredentialsEntered, originalPrincipal, cause);
    }

    @Override
    protected Object[] getMessageArguments() {
        // The identity, possibly null, is the only message argument.
        return new Object[]{getUserIdentity()};
    }
}
