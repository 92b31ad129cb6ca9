/*
 * Carries four web license values for one user: web user name, license info, license ID and
 * license number. Either all four are encrypted with one shared salt, or all four are held as raw
 * bytes. unpack turns them back into WebLicenseCredentials, decrypting only when the salted
 * constructor built the object. Both forms keep the same four fields, so the two constructors must
 * fill every one of them.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

public class EncryptedWebLicenseCredentials implements TransferableCredentials {

	private static final long serialVersionUID = 1728809191989312794L;

	private final UserIdentity fUserIdentity;
	private final EncryptedObject fEncryptedWebUserName;
	private final EncryptedObject fEncryptedLicenseInfo;
	private final EncryptedObject fEncryptedLicenseID;
	private final EncryptedObject fEncryptedLicenseNumber;
	private final byte[] fSalt;
	/**
	 * True only for the salted constructor; decides in unpack whether the four values are
	 * decrypted or just rewrapped.
	 */
	private final boolean fEncrypted;

	public EncryptedWebLicenseCredentials(final UserIdentity userIdentity, final EncryptedObject encryptedWebUserName,
			final EncryptedObject encryptedLicenseInfo, final EncryptedObject encryptedLicenseID,
			final EncryptedObject encryptedLicenseNumber, final byte[] salt) {
		super();
		fUserIdentity = userIdentity;
		fEncryptedWebUserName = encryptedWebUserName;
		fEncryptedLicenseInfo = encryptedLicenseInfo;
		fEncryptedLicenseID = encryptedLicenseID;
		fEncryptedLicenseNumber = encryptedLicenseNumber;
		// The salt is copied, so the caller may reuse or change its array afterwards.
		fSalt = new byte[salt.length];
		System.arraycopy(salt, 0, fSalt, 0, salt.length);
		fEncrypted = true;
	}

	public EncryptedWebLicenseCredentials(final UserIdentity userIdentity, final Erasable webUserName,
			final Erasable licenseInfo, final Erasable licenseID, final Erasable licenseNumber) {
		super();
		fUserIdentity = userIdentity;
		// Unencrypted form: each value's raw bytes are wrapped so that unpack can read them back
		// with get(); the salt stays empty.
		fEncryptedWebUserName = new EncryptedObject(webUserName.get());
		fEncryptedLicenseInfo = new EncryptedObject(licenseInfo.get());
		fEncryptedLicenseID = new EncryptedObject(licenseID.get());
		fEncryptedLicenseNumber = new EncryptedObject(licenseNumber.get());
		fSalt = new byte[0];
		fEncrypted = false;
	}

	/*
	 * Provides an implementation for the TransferableCredentials interface.
	 */
	@Override
	public WebLicenseCredentials unpack(final byte[] salt, final CryptoModule.Decryptor decryptor) throws CredentialCreationException {
		// Plain path: each stored value is wrapped in a new Erasable, and the salt and decryptor
		// arguments are ignored.
		if (!fEncrypted) {
			return new WebLicenseCredentials(fUserIdentity, new Erasable(fEncryptedWebUserName.get()), new Erasable(
					fEncryptedLicenseInfo.get()), new Erasable(fEncryptedLicenseID.get()), new Erasable(fEncryptedLicenseNumber
					.get()));
		}
		try {
			// The four values are decrypted in this order with the same salt; if any step throws,
			// none of the values is returned and the CryptoException becomes
			// DecryptFailedException.
			final Erasable webUserName = decryptor.decryptWithSalt(fEncryptedWebUserName, salt);
			final Erasable licenseInfo = decryptor.decryptWithSalt(fEncryptedLicenseInfo, salt);
			final Erasable licenseID = decryptor.decryptWithSalt(fEncryptedLicenseID, salt);
			final Erasable licenseNumber = decryptor.decryptWithSalt(fEncryptedLicenseNumber, salt);
			return new WebLicenseCredentials(fUserIdentity, webUserName, licenseInfo, licenseID, licenseNumber);
		} catch (final CryptoException e) {
			throw new DecryptFailedException(fUserIdentity, e);
		}
	}

	/*
	 * Implements Credentials.getUserIdentity().
	 */
	@Override
	public UserIdentity getUserIdentity() {
		return fUserIdentity;
	}

}
