package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Wraps any failure while fetching and unpacking credentials through a
 * {@link CredentialStoreProxy}, so that those can easily be discerned from
 * other exceptions.
 */
public class CredentialTransferException extends AuthorisationFailedException {
    /**
     * The message includes the user's string form, and the original failure is kept as the cause.
     */
    public CredentialTransferException(UserIdentity user, Throwable cause) {
        super("Failed to transfer credentials of user " + user, user, cause);
    }
}
