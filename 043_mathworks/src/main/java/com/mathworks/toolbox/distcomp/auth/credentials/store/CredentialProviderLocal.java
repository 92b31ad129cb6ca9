/*
 * Declares the local side of credential fetching, which turns a user and a crypto module into
 * ready-to-use credentials.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

public interface CredentialProviderLocal extends CredentialProvider {
    public Credentials getCredentials(UserIdentity user, CryptoModule crypto) throws CredentialTransferException;
}
