/*
 * Contract for one server-side crypto session. The AES and RSA implementations throw
 * SessionExpirationException from key export and decryptor creation once destroy has run.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.util.security.Decryptor;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.UUID;

public interface Session {
	
	UUID getSessionID();
	
	EncryptionAlgorithm getEncryptionAlgorithm();
	
	void destroy();
	
	byte[] getEncryptorKeyBytes() throws CryptoException;
	
	Decryptor createDecryptor(final byte[] pSaltBytes) throws CryptoException;

}
