/*
 * Holds four web license values (web user name, license token, license ID and license number) as
 * UTF-8 bytes inside Erasable buffers, together with the user identity they belong to. The getters
 * decode those bytes back into strings on each call. prepare turns the object into
 * EncryptedWebLicenseCredentials, either passing the four buffers on as they are or first
 * encrypting each one with the given salt. erase wipes all four buffers.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.nio.charset.Charset;

public class WebLicenseCredentials implements NontransferableCredentials {
    
    /**
     * The same charset encodes values in the string constructor and decodes them in the getters,
     * so a value round-trips unchanged; for example "é" is stored as two bytes and decodes back to
     * one character.
     */
    private static final String CHARSET_NAME = "UTF8";
    
    private final Erasable fWebLicenseToken;
    private final Erasable fLicenseID;
    private final Erasable fLicenseNumber;
    private final Erasable fWebUserName;
    /**
     * Assigned only in the constructors, then carried into every prepared object and into
     * EncryptFailedException.
     */
    private UserIdentity fUserIdentity;
    
    /**
     * Constructor taking the values as strings.
     * @param webUser The website user.
     * @param webLicenseToken The token string.
     * @param licenseID The license ID.
     * @param licenseNumber The license number.
     */
    public WebLicenseCredentials(final UserIdentity userIdentity,
                                 final String webUser,
                                 final String webLicenseToken,
                                 final String licenseID,
                                 final String licenseNumber) {
        // Each String argument must be non-null, since getBytes is called on it; userIdentity is
        // stored without any check.
        fWebUserName = new Erasable(webUser.getBytes(Charset.forName(CHARSET_NAME)));
        fWebLicenseToken = new Erasable(webLicenseToken.getBytes(Charset.forName(CHARSET_NAME)));
        fLicenseID = new Erasable(licenseID.getBytes(Charset.forName(CHARSET_NAME)));
        fLicenseNumber = new Erasable(licenseNumber.getBytes(Charset.forName(CHARSET_NAME)));
        fUserIdentity = userIdentity;
    }
    
    /**
     * Constructor taking the values as erasables.
     * @param fWebUserName The website user.
     * @param fWebLicenseToken The license token.
     * @param fLicenseID The license ID.
     * @param fLicenseNumber The license number.
     */
    protected WebLicenseCredentials(UserIdentity userIdentity,
                                    Erasable fWebUserName,
                                    Erasable fWebLicenseToken,
                                    Erasable fLicenseID,
                                    Erasable fLicenseNumber) {
        // The given Erasable objects are stored by reference, so erase() on this object acts on
        // the very buffers the caller passed in.
        this.fWebUserName = fWebUserName;
        this.fWebLicenseToken = fWebLicenseToken;
        this.fLicenseID = fLicenseID;
        this.fLicenseNumber = fLicenseNumber;
        fUserIdentity = userIdentity;
    }
    
    /**
     * 
     * @return The website user name.
     */
    public String getWebUserName() {
        // Decodes a new String on every call; that String is an ordinary immutable object which
        // erase() does not reach.
        return new String(fWebUserName.get(), Charset.forName(CHARSET_NAME));
    }
    
    /**
     * 
     * @return The license token.
     */
    public String getWebLicenseToken() {
        return new String(fWebLicenseToken.get(), Charset.forName(CHARSET_NAME));
    }
    
    /**
     * 
     * @return The license ID.
     */
    public String getLicenseID() {
        return new String(fLicenseID.get(), Charset.forName(CHARSET_NAME));
    }
    
    /**
     * 
     * @return The license number.
     */
    public String getLicenseNumber() {
        return new String(fLicenseNumber.get(), Charset.forName(CHARSET_NAME));
    }

    @Override
    public EncryptedWebLicenseCredentials prepare(boolean needEncryption,
                                                  byte[] salt,
                                                  CryptoModule.Encryptor encryptor)
        throws CredentialCreationException {

        // Without encryption the four Erasable buffers are handed to the prepared object as they
        // are, and no salt is passed along.
        if (!needEncryption) {
            return new EncryptedWebLicenseCredentials(fUserIdentity, fWebUserName, fWebLicenseToken,
                                                      fLicenseID, fLicenseNumber);
        }
        
        final EncryptedObject encodedWebUserName;
        final EncryptedObject encodedWebToken;
        final EncryptedObject encodedLicenseID;
        final EncryptedObject encodedLicenseNumber;
        
        // All four values are encrypted with the same salt; if any call throws CryptoException,
        // the values already encrypted are dropped and the failure is rethrown as
        // EncryptFailedException carrying this user identity.
        try {
            encodedWebUserName = encryptor.encryptWithSalt(fWebUserName, salt);
            encodedWebToken = encryptor.encryptWithSalt(fWebLicenseToken, salt);
            encodedLicenseID = encryptor.encryptWithSalt(fLicenseID, salt);
            encodedLicenseNumber = encryptor.encryptWithSalt(fLicenseNumber, salt);
            
            return new EncryptedWebLicenseCredentials(fUserIdentity, encodedWebUserName, encodedWebToken,
                                                      encodedLicenseID, encodedLicenseNumber, salt);
        } catch (CryptoException e) {
            throw new EncryptFailedException(fUserIdentity, e);
        }
    }

    @Override
    public void erase() {
        // Wipes all four buffers; the user identity is left in place.
        fLicenseID.erase();
        fWebLicenseToken.erase();
        fWebUserName.erase();
        fLicenseNumber.erase();        
    }

    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }
    
    @Override
    public String toString() {
        // Builds the text from all four decoded values, the license token included.
        return "UserName: " + getWebUserName() + 
               ", LicenseToken: " + getWebLicenseToken() + 
               ", LicenseID: " + getLicenseID() + 
               ", LicenseNumber: " + getLicenseNumber();
    }
}
