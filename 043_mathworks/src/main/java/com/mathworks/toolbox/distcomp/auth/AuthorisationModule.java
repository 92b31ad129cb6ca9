package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.storage.CredentialsNotFoundException;

/**
 * Interface for classes which actually implement authorisation.
 */
public interface AuthorisationModule {

    /**
     * Returning normally means the check passed; a rejected user is signalled only by
     * AuthorisationFailedException.
     */
    void checkCredentials(UserIdentity pUserIdentity,
                          CredentialProviderLocal pCredentialsLocal)
    throws AuthorisationFailedException;

    /**
     * Returns consumer credentials for the given trustee.
     */
    TransferableCredentials getCredentialsForTrustee(UserIdentity pUserIdentity,
                                                     RemoteTrustModule pTrustee)
    throws CredentialCreationException, CredentialsNotFoundException;

    /**
     * If authorisation uses user lists, then this method checks that the
     * given user exists in the user database.
     *
     * @return  <code>true</code> if the user exists
     */
    boolean userExists(UserIdentity pUserIdentity);

    /**
     * Credentials for the new user are read through the local provider; failure is reported by
     * exception, not a return value.
     */
    void addNewUser(UserIdentity pUserIdentity,
                    CredentialProviderLocal pCredentialsLocal)
    throws AuthorisationFailedException;

    /**
     * Both the old and the new credentials are supplied, so the module can check the current ones
     * before replacing them.
     */
    void changeCredentialsOfExistingUser(UserIdentity pUserIdentity,
                                         CredentialProviderLocal pOldCredentialsLocal,
                                         CredentialProviderLocal pNewCredentialsLocal)
    throws AuthorisationFailedException;

    /**
     * Returns an object representing the RemoteAuthorisationModule that is to
     * be passed to the consumers.
     */
    RemoteAuthorisationModule getRemoteAuthorisationModule();
}
