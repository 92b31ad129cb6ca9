/*
 * Carries a user's password in a form that can be passed on, either encrypted with a salt or as
 * raw bytes. PlainCredentials.prepare picks the form from the audit-log flag, and unpack rebuilds
 * PlainCredentials. The encrypted flag is set by the constructor that ran and is copied unchanged
 * by the protected copy constructor. EMPTY pairs the identity "nobody" with an empty Erasable and
 * is built through the unencrypted constructor.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

public class EncryptedPlainCredentials implements TransferableCredentials {

	/** An empty instance */
	public static final EncryptedPlainCredentials EMPTY = new EncryptedPlainCredentials(new UserIdentity("nobody"),
			new Erasable());

	private static final long serialVersionUID = -739848125886074554L;

	private final UserIdentity fUserIdentity;
	private final EncryptedObject fEncryptedPassword;
	private final byte[] fSalt;
	/**
	 * Set only by the salted constructor; unpack reads it to decide whether to decrypt.
	 */
	private final boolean fEncrypted;

	public EncryptedPlainCredentials(final UserIdentity userIdentity, final EncryptedObject encryptedPassword, byte[] salt) {
		super();
		fUserIdentity = userIdentity;
		fEncryptedPassword = encryptedPassword;
		// The caller's salt array is copied, so changing it later has no effect here.
		fSalt = new byte[salt.length];
		System.arraycopy(salt, 0, fSalt, 0, salt.length);
		fEncrypted = true;
	}

	public EncryptedPlainCredentials(final UserIdentity userIdentity, final Erasable password) {
		super();
		fUserIdentity = userIdentity;
		// Unencrypted form: the raw password bytes are wrapped, and unpack reads them back with
		// get().
		fEncryptedPassword = new EncryptedObject(password.get());
		fSalt = new byte[0];
		fEncrypted = false;
	}

	/**
	 * Copies field references only, so the new object shares the source's salt array and encrypted
	 * object.
	 */
	protected EncryptedPlainCredentials(final EncryptedPlainCredentials encryptedPlainCredentials) {
		fUserIdentity = encryptedPlainCredentials.fUserIdentity;
		fEncryptedPassword = encryptedPlainCredentials.fEncryptedPassword;
		fSalt = encryptedPlainCredentials.fSalt;
		fEncrypted = encryptedPlainCredentials.fEncrypted;
	}

	/*
	 * Provides an implementation for the Credentials.getUserIdentity().
	 */
	@Override
	public UserIdentity getUserIdentity() {
		return fUserIdentity;
	}

	/*
	 * Provides an implementation for the TransferableCredentials interface.
	 */
	@Override
	public PlainCredentials unpack(final byte[] salt, final CryptoModule.Decryptor decryptor) throws CredentialCreationException {
		// Plain path: no decryptor or salt is used, and the returned PlainCredentials holds a
		// fresh Erasable around the stored bytes.
		if (!fEncrypted) {
			// Not encrypted: return clear credentials created from this.
			return new PlainCredentials(fUserIdentity, new Erasable(fEncryptedPassword.get()));
		}
		try {
			// Decrypts with the salt given to unpack; a CryptoException becomes
			// DecryptFailedException for this user identity.
			final Erasable passwordData = decryptor.decryptWithSalt(fEncryptedPassword, salt);
			return new PlainCredentials(fUserIdentity, passwordData);
		} catch (final CryptoException e) {
			throw new DecryptFailedException(fUserIdentity, e);
		}
	}

}
