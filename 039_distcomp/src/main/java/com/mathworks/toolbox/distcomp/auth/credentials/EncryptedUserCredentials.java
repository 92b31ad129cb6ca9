/*
 * Bundles several transferable credentials for one user, keyed by role, and turns them into a
 * single UserCredentials by unpacking each entry with the same salt and decryptor.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;

import java.util.HashMap;
import java.util.Map;

/**
 * User credentials in transferable, possibly encrypted, form
 */
@SuppressWarnings("serial")
public class EncryptedUserCredentials implements TransferableCredentials {

	private UserIdentity fUserIdentity;
	private Map<CredentialRole, TransferableCredentials> fEncryptedCredentials;
	
	public EncryptedUserCredentials(UserIdentity fUserIdentity, Map<CredentialRole, TransferableCredentials> encryptedCredentials) {
		this.fUserIdentity = fUserIdentity;
		// Shallow copy, so later changes to the caller's map do not alter this bundle; a null map
		// throws NullPointerException here.
		this.fEncryptedCredentials = new HashMap<CredentialRole, TransferableCredentials>(encryptedCredentials);
	}
	
	@Override
	public UserCredentials unpack(byte[] salt, CryptoModule.Decryptor decryptor) throws CredentialCreationException {
		Map<CredentialRole, Credentials> individualCredentials = new HashMap<CredentialRole, Credentials>();
		for ( Map.Entry<CredentialRole, TransferableCredentials> entry : fEncryptedCredentials.entrySet() ) {
			// An exception from any entry ends the loop and propagates, so no partial result is
			// returned; an empty map yields credentials with no entries.
			individualCredentials.put( entry.getKey(), entry.getValue().unpack(salt, decryptor) );
		}
		return new UserCredentials( fUserIdentity, individualCredentials );
	}

	@Override
	public UserIdentity getUserIdentity() {
		return fUserIdentity;
	}

}
