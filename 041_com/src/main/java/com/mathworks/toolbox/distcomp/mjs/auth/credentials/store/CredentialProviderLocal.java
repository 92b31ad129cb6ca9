package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;

/**
 * A place to obtain encrypted credentials for a user.
 */
public interface CredentialProviderLocal extends CredentialProvider {

    /**
     * Obtains a user's credentials in unpacked form, the implementation will be responsible for
     * authenticating the request for credentials.
     *
     * @param userIdentity User's identity.
     * @param moduleProvider Factory for creating a key exchange algorithm implementation.
     * @return corresponding user's credentials.
     *
     * @throws CredentialTransferException Failed to retrieve credentials.
     * @throws NoCredentialsException      There do not exist credentials for the given user.
     */
    public NontransferableCredentials getCredentials(UserIdentity userIdentity, CryptoModuleProvider moduleProvider) throws CredentialTransferException, NoCredentialsException;

}
