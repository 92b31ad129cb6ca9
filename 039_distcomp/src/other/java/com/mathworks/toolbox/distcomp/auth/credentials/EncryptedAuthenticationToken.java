/*
 * Holds one user's authentication token, either encrypted with a salt or as plain contents, and
 * turns it back into an AuthenticationToken. The constructor chosen sets fEncrypted, which unpack
 * checks to decide between decrypting and simply rewrapping.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

/**
 * An authentication token in transferable, possibly encrypted, form
 */
@SuppressWarnings("serial")
public final class EncryptedAuthenticationToken implements TransferableCredentials {

    /**
     * Shared placeholder in plain mode, with identity "nobody" and an empty Erasable.
     */
    public static final EncryptedAuthenticationToken EMPTY = new EncryptedAuthenticationToken(new UserIdentity("nobody"), new Erasable());

	private final UserIdentity fUserIdentity;
	private final EncryptedObject fEncryptedToken;
	private final byte[] fSalt;
    private final boolean fEncrypted;
	
	public EncryptedAuthenticationToken(UserIdentity userIdentity, EncryptedObject encryptedToken, byte[] salt) {
        fUserIdentity = userIdentity;
		fEncryptedToken = encryptedToken;
		// Copied so the caller's array can change without affecting this instance.
		fSalt = new byte[ salt.length ];
		System.arraycopy(salt, 0, fSalt, 0, salt.length);
        fEncrypted = true;
	}

    public EncryptedAuthenticationToken(UserIdentity userIdentity, Erasable token) {
        fUserIdentity = userIdentity;
        fEncryptedToken= new EncryptedObject(token.get());
        fSalt = new byte[0];
        fEncrypted = false;
    }


	@Override
	public UserIdentity getUserIdentity() {
		return fUserIdentity;
	}

	@Override
	public AuthenticationToken unpack(byte[] salt, CryptoModule.Decryptor decryptor) throws CredentialCreationException {
        if ( !fEncrypted ) {
            return unpack();
        }
        
        try {
			 // Decrypts with the salt argument; a CryptoException becomes a DecryptFailedException
			 // naming this user.
			 Erasable token = decryptor.decryptWithSalt(fEncryptedToken, salt);
			 return new AuthenticationToken(fUserIdentity, token);
		} catch (CryptoException e) {
			throw new DecryptFailedException(fUserIdentity, e);
		}
	}

    /**
     * Reads the stored contents as they are, with no decryption, whatever fEncrypted says; the
     * salt-taking unpack calls this only in plain mode.
     */
    public AuthenticationToken unpack() {
        Erasable token = new Erasable(fEncryptedToken.get());
        return new AuthenticationToken(fUserIdentity, token);
    }

}
