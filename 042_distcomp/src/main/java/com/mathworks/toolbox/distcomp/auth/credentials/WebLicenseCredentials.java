package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

/**
 * Class in which the raw information for a web license credential can be stored.
 */
public class WebLicenseCredentials
    implements NontransferableCredentials {

    private final Erasable fWebLicenseToken;
    private final Erasable fLicenseID;
    private final Erasable fLicenseNumber;
    private final Erasable fWebUserName;
    private UserIdentity fUserIdentity;

    /**
     * Create an object that wraps raw, unencrypted information used to create a web license
     * credential.
     *
     * @param userId         the user identity that the web license credentials relate to.
     * @param webUserName    the web username provided by the user.
     * @param webPassword    the web password provided by the user.
     * @param licenseID      the mathworks license ID.
     * @param licenseNumber  the mathworks license number.
     */
    public WebLicenseCredentials(final UserIdentity userId,
                                 final String webUserName, final String webPassword,
                                 final String licenseID, final String licenseNumber) {

        // Stored as Erasable so the raw values can be wiped with erase().
        fWebUserName = new Erasable(webUserName.getBytes());
        // The web password is held as fWebLicenseToken, so getWebLicenseToken returns the password
        // text. getBytes here and new String in the getters both use the platform default charset,
        // so values round-trip only under the same default. A null argument throws
        // NullPointerException.
        fWebLicenseToken = new Erasable(webPassword.getBytes());
        fLicenseID = new Erasable(licenseID.getBytes());
        fLicenseNumber = new Erasable(licenseNumber.getBytes());
        fUserIdentity = userId;
    }

    /**
     * Create an object that wraps credential information already held in erasable form.
     *
     * @param userId         the user identity that the web license credentials relate to.
     * @param webUserName    the web username stored in an erasable format.
     * @param webPassword    the web password stored in an erasable format.
     * @param licenseID      the mathworks license ID stored in an erasable format.
     * @param licenseNumber  the mathworks license number stored in an erasable format.
     */
    protected WebLicenseCredentials(final UserIdentity userId,
                                    final Erasable webUserName, final Erasable webPassword,
                                    final Erasable licenseID, final Erasable licenseNumber) {

        // These Erasable objects are shared with the caller, not copied, so erasing through either
        // reference affects both.
        fWebUserName = webUserName;
        fWebLicenseToken = webPassword;
        fLicenseID = licenseID;
        fLicenseNumber = licenseNumber;
        fUserIdentity = userId;
    }

    /*
    * ********************************************************
    *               Provide accessors for credentials.
    * ********************************************************
    */

    public String getWebUserName() {
        // Each call builds a new String from the bytes, and erase() cannot reach that String.
        return new String(fWebUserName.get());
    }

    public String getWebLicenseToken() {
        return new String(fWebLicenseToken.get());
    }

    public String getLicenseID() {
        return new String(fLicenseID.get());
    }

    public String getLicenseNumber() {
        return new String(fLicenseNumber.get());
    }

/*
* *************************************************************************
*           What to do with the MathWorks web license credentials.
* *************************************************************************
*/

    @Override
    public EncryptedWebLicenseCredentials prepare(final boolean isEncrypted, final byte[] salt,
                                                  final CryptoModule.Encryptor encryptor)
        throws CredentialCreationException {

        // The unencrypted form receives the same Erasable objects, so erasing these credentials
        // also affects the prepared ones.
        if (!isEncrypted) {
            // Wrap the information in a new instance of the class.
            return new EncryptedWebLicenseCredentials(fUserIdentity, fWebUserName, fWebLicenseToken,
                    fLicenseID, fLicenseNumber);
        }
        else {
            // The first CryptoException aborts the whole preparation, and fields already encrypted
            // are discarded.
            try {
                // Use the supplied encryption provider to encrypt all the credential fields, using the
                // supplied salt value on each occasion.
                final EncryptedObject encryptedWUN = encryptor.encryptWithSalt(fWebUserName, salt);
                final EncryptedObject encryptedWLT = encryptor.encryptWithSalt(fWebLicenseToken, salt);
                final EncryptedObject encryptedLID = encryptor.encryptWithSalt(fLicenseID, salt);
                final EncryptedObject encryptedLNB = encryptor.encryptWithSalt(fLicenseNumber, salt);

                // All four fields share one salt, which is also stored in the result.
                return new EncryptedWebLicenseCredentials(fUserIdentity, encryptedWUN, encryptedWLT,
                                                          encryptedLID, encryptedLNB, salt);
            }
            catch (CryptoException e) {
                throw new EncryptFailedException(fUserIdentity, e);
            }
        }
    }

    @Override
    public void erase() {
        fLicenseID.erase();
        fWebLicenseToken.erase();
        fWebUserName.erase();
    }

    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }
}
