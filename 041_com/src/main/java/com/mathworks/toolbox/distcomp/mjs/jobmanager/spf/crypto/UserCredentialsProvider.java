/*
 * Groups each user's nontransferable credentials by role inside one UserCredentials object, kept
 * in a MultiUserCredentialStore and looked up by user identity.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.MultiUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;

public final class UserCredentialsProvider implements CredentialProviderLocal {

	private final MultiUserCredentialStore<UserCredentials> fCredentialStore = new MultiUserCredentialStore<>();
	
	public void putCredentials(CredentialRole role, NontransferableCredentials credentials) {
		UserCredentials userCredentials;
		// Reuses the user's existing container so credentials already stored for other roles are
		// kept; NoCredentialsException means this is the user's first role, so a fresh container
		// is made.
		try {
			userCredentials = fCredentialStore.getCredentials(credentials.getUserIdentity());
		} catch (NoCredentialsException e) {
			userCredentials = new UserCredentials(credentials.getUserIdentity());
		}
		userCredentials.putCredentialsForRole(role, credentials);
		// Writing the container back is what inserts a newly created one; for a fetched one it
		// stores the same object again.
		fCredentialStore.putCredentials(userCredentials);
	}
	
	@Override
	public NontransferableCredentials getCredentials(UserIdentity identity, CryptoModuleProvider cryptoModuleProvider) throws CredentialTransferException, NoCredentialsException {
		// Returns the whole UserCredentials container for the identity, not the credentials of one
		// role; the crypto module provider is unused.
		return fCredentialStore.getCredentials(identity);
	}

}
