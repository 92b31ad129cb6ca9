/*
 * Client-side provider view returning credentials unpacked for local use, with missing users and
 * transfer failures reported as separate checked exceptions.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

public interface CredentialProviderLocal extends CredentialProvider {
    NontransferableCredentials getCredentials(UserIdentity user, CryptoModule crypto) throws CredentialTransferException, NoCredentialsException;
}
