/*
 * Carries four web license values for a user (web user name, license info, license ID and license
 * number), either encrypted or as plain contents, and rebuilds WebLicenseCredentials from them.
 * The constructor that is used fixes the mode through fEncrypted. unpack chooses its path from
 * that flag: plain values are rewrapped directly, and encrypted ones go through the supplied
 * decryptor.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

/**
 * Web license credentials in transferable, possibly encrypted, form
 */
@SuppressWarnings("serial")
public class EncryptedWebLicenseCredentials implements TransferableCredentials {

	private final UserIdentity fUserIdentity;
	private final EncryptedObject  fEncryptedWebUserName;
    private final EncryptedObject  fEncryptedLicenseInfo;
    private final EncryptedObject  fEncryptedLicenseID;
    private final EncryptedObject  fEncryptedLicenseNumber;
	private final byte[] fSalt;
    
    /**
     * True only for instances built from EncryptedObject values and a salt; it decides whether
     * unpack decrypts.
     */
    private final boolean fEncrypted;
	
	public EncryptedWebLicenseCredentials(UserIdentity userIdentity, 
	                                      EncryptedObject encryptedWebUserName, 
	                                      EncryptedObject encryptedLicenseInfo, 
	                                      EncryptedObject encryptedLicenseID, 
	                                      EncryptedObject encryptedLicenseNumber, 
	                                      byte[] salt) {
        fUserIdentity = userIdentity;
		fEncryptedWebUserName = encryptedWebUserName;
		fEncryptedLicenseInfo = encryptedLicenseInfo;
		fEncryptedLicenseID = encryptedLicenseID;
		fEncryptedLicenseNumber = encryptedLicenseNumber;
		// Copies the salt so that later changes to the caller's array are not seen here; a null
		// salt throws NullPointerException.
		fSalt = new byte[ salt.length ];
		System.arraycopy(salt, 0, fSalt, 0, salt.length);
		fEncrypted = true;

	}
    
    public EncryptedWebLicenseCredentials( UserIdentity userIdentity, 
                                           Erasable webUserName, 
                                           Erasable licenseInfo,
                                           Erasable licenseID,
                                           Erasable licenseNumber ) {
        fUserIdentity = userIdentity;
        // In this mode unpack reads each value back with get() and does not decrypt it, which is
        // why fEncrypted is set false below.
        fEncryptedWebUserName = new EncryptedObject( webUserName.get() );
        fEncryptedLicenseInfo = new EncryptedObject( licenseInfo.get() );
        fEncryptedLicenseID = new EncryptedObject( licenseID.get() );
        fEncryptedLicenseNumber = new EncryptedObject( licenseNumber.get() );
        // Empty salt, since the plain form is never decrypted.
        fSalt = new byte[ 0 ];
        fEncrypted = false;

    }

	@Override
	public UserIdentity getUserIdentity() {
		return fUserIdentity;
	}

	@Override
	public WebLicenseCredentials unpack(byte[] salt, CryptoModule.Decryptor decryptor) throws CredentialCreationException {
	    // Plain path: each stored value is read back and wrapped in a new Erasable, and the
	    // decryptor and salt arguments are not used.
	    if ( !fEncrypted ) {
	        return new WebLicenseCredentials( fUserIdentity, 
	                                          new Erasable( fEncryptedWebUserName.get() ), 
	                                          new Erasable( fEncryptedLicenseInfo.get() ),
	                                          new Erasable( fEncryptedLicenseID.get() ),
	                                          new Erasable( fEncryptedLicenseNumber.get() ) );
	    }
	    
		// Decryption uses the salt argument. The four fields are decrypted in order, and if any
		// one fails, the CryptoException is rethrown as DecryptFailedException carrying this
		// user's identity.
		try {
		    Erasable webUserName = decryptor.decryptWithSalt( fEncryptedWebUserName, salt);
		    Erasable licenseInfo = decryptor.decryptWithSalt( fEncryptedLicenseInfo, salt);
		    Erasable licenseID = decryptor.decryptWithSalt( fEncryptedLicenseID, salt);
		    Erasable licenseNumber = decryptor.decryptWithSalt( fEncryptedLicenseNumber, salt);
            return new WebLicenseCredentials( fUserIdentity, webUserName, licenseInfo, licenseID, licenseNumber );
		} catch (CryptoException e) {
			throw new DecryptFailedException(fUserIdentity, e);
		}
	}

    
}
