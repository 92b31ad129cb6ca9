/*
 * Holds nontransferable credentials for many users in one MultiUserCredentialStore and returns
 * them by user identity, ignoring the crypto module provider that CredentialProviderLocal passes
 * in.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.MultiUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;

public final class SimpleMultiUserCredentialProvider implements CredentialProviderLocal {

	private final MultiUserCredentialStore<NontransferableCredentials> fCredentialStore = new MultiUserCredentialStore<>();
	
	public void putCredentials(NontransferableCredentials credentials) {
		fCredentialStore.putCredentials(credentials);
	}
	
	/**
	 * Lets callers test for a user before getCredentials would fail with NoCredentialsException.
	 */
	public boolean hasCredentials(UserIdentity user) {
		return fCredentialStore.containsUser(user);
	}
	
	@Override
	public NontransferableCredentials getCredentials(UserIdentity identity, CryptoModuleProvider cryptoModuleProvider) throws CredentialTransferException, NoCredentialsException {
		return fCredentialStore.getCredentials(identity);
	}

}
