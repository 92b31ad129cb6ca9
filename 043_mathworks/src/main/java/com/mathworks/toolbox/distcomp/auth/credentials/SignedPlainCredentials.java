package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * This class encapsulates user credentials in unencrypted form, but signed with
 * the originating user's private key. Consumers can check the signature using
 * the user's public key, to authenticate the user's identity as well as
 * checking their supplied password.
 *
 */
public final class SignedPlainCredentials extends PlainCredentials {

    /**
     * The signature covers only the password bytes, not the user identity.
     */
    private final byte[] fSignature;

    /**
     * Creates the SignedPlainCredentials instance. This object represents the
     * user name, cleartext password and a signature derived from the password.
     *
     * @param credentials The
     * <code>PlainCredentials</code> object that we're signing.
     * @param signature The digital signature to go along with the credentials.
     * @throws
     * com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException
     */
    SignedPlainCredentials(PlainCredentials credentials, byte[] signature) throws CredentialCreationException {
        // Shares the original's Erasable, so erasing credentials later also erases this object's
        // password.
        super(credentials);// use credentials to initialise our username/password
        // The signature is copied, so changes to the caller's array have no effect; null throws
        // NullPointerException.
        fSignature = Arrays.copyOf(signature, signature.length);
    }

    @Override
    public SignedEncryptedPlainCredentials prepare(boolean encrypt, byte[] encKey, CryptoModule.Encryptor encryptorFactory) throws CredentialCreationException {
        // The signature is attached exactly as given, whether or not the password is encrypted.
        EncryptedPlainCredentials superPrepare = super.prepare(encrypt, encKey, encryptorFactory);
        return new SignedEncryptedPlainCredentials(superPrepare, fSignature);
    }

    /**
     * Checks the signature of these credentials.
     *
     * @param publicKey The public key to use when checking the signature.
     * @param verifier A signature
     * <code>Verifier</code> object which performs the
     * heavy lifting to confirm the signature matches our credentials.
     * @throws
     * com.mathworks.toolbox.distcomp.auth.credentials.CredentialVerificationException
     */
    public void checkSignature(final PublicKey publicKey, final SignatureModule.Verifier verifier) throws CredentialVerificationException {
        // Verifies a copy and erases it in finally on both success and failure. Any
        // CryptoException, including SignatureVerificationException, is reported as
        // CredentialVerificationException.
        Erasable passwordCopy = getPassword();
        try {
            verifier.verify(passwordCopy, fSignature, publicKey);
        } catch (CryptoException ce) {
            throw new CredentialVerificationException("Error during checkSignature", getUserIdentity(), ce);
        } finally {
            passwordCopy.erase();
        }
    }

    public static SignedPlainCredentials create(final PlainCredentials credentials, final SignatureModule.Signer signer) throws CredentialCreationException {
        // Signs a copy of the password and erases it in finally; signing failures become
        // CredentialCreationException for the credentials' user.
        Erasable passwordCopy = credentials.getPassword();
        try {
            byte[] signature = signer.sign(passwordCopy);
            return new SignedPlainCredentials(credentials, signature);
        } catch (CryptoException ex) {
            throw new CredentialCreationException("Unable to sign credentials.", credentials.getUserIdentity(), ex);
        } finally {
            passwordCopy.erase();
        }
    }
}
