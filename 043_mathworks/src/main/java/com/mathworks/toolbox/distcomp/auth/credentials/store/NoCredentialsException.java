package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Signifies that a {@link CredentialStore} does not contain User credentials.
 */
public class NoCredentialsException extends AuthorisationFailedException {

    /**
     * Package-private, so only code in the store package throws it. The message includes the user
     * identity's string form.
     */
    NoCredentialsException(final UserIdentity username) {
        super("No credentials stored for user " + username,
                username);
    }
}
