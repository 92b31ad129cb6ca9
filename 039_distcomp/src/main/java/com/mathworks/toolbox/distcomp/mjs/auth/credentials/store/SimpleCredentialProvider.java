package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Credential provider that holds credentials for a single specific user.
 */
public final class SimpleCredentialProvider implements CredentialProviderLocal {

    private final NontransferableCredentials fCredentials;
    
    public SimpleCredentialProvider(final NontransferableCredentials credentials) throws CredentialCreationException {
        this.fCredentials = credentials;
    }

    /**
     * Returns the held credentials if they belong to the given user.
     * @throws NoCredentialsException if no credentials are held for the given user.
     */
    @Override
    public NontransferableCredentials getCredentials(final UserIdentity caller, final CryptoModuleProvider crypto) throws NoCredentialsException {
        // Null credentials, or credentials for another user, always lead to the exception. The
        // caller must be non-null.
        if (fCredentials != null && caller.equals(fCredentials.getUserIdentity())) {
            return fCredentials;
        }
        
        throw new NoCredentialsException(caller);
    }
}
