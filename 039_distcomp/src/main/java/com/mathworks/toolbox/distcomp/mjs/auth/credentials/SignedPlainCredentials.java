package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * A credentials object for passwords that have not been encrypted, furnished with a
 * digital signature.
 * <p>
 * Preparing a {@link SignedPlainCredentials} simply copies the internal signature.
 *
 */
public final class SignedPlainCredentials extends PlainCredentials {
    private final byte[] fSignature;

    SignedPlainCredentials(final PlainCredentials plainCreds,
                           final byte[] signature)
        throws CredentialCreationException {
        super(plainCreds);
        // The signature is copied so that this object never shares an array with the caller or
        // with the signer.
        fSignature = Arrays.copyOf(signature, signature.length);
    }

    /**
     * {@inheritDoc}
     * 
     * @param encryptor Used to encrypt the password.
     * @return The prepared result.
     */
    @Override
    public SignedEncryptedPlainCredentials prepare(boolean useEncryption,
                                                   byte[] salt,
                                                   CryptoModule.Encryptor encryptor)
        throws CredentialCreationException {
        // The superclass does the encryption. The signature passes through unchanged, so after a
        // prepare and unpack round trip, checkSignature still verifies against the same password.
        final EncryptedPlainCredentials encPlainCreds =
            super.prepare(useEncryption, salt, encryptor);
        return new SignedEncryptedPlainCredentials(encPlainCreds, fSignature);
    }

    /**
     * Checks the internal signature using the provided public key.
     * 
     * @param publicKey The key by which to check the signature.
     * @param verifier For performing the check.
     * @throws CredentialVerificationException If the credentials fail the check.
     */
    public void checkSignature(final PublicKey publicKey,
                               final SignatureModule.Verifier verifier)
        throws CredentialVerificationException {
        // The password holder is erased in the finally block on success and on failure, so the
        // plain password is not left in memory after the check.
        final Erasable password = getPassword();
        try {
            verifier.verify(password, fSignature, publicKey);
        } catch (CryptoException e) {
            // Any CryptoException from the verifier becomes a verification failure for this user.
            // The original exception is kept as the cause.
            throw new CheckSignatureFailedException(getUserIdentity(), e);
        } finally {
            password.erase();
        }
    }

    /**
     * Static factory method for creating an instance.
     * 
     * @param plainCreds Contains the password to be signed.
     * @param signer Performs the signing.
     * @return The signed credentials.
     * @throws CredentialCreationException If the credentials could not be signed.
     */
    public static SignedPlainCredentials create(final PlainCredentials plainCreds,
                                                final SignatureModule.Signer signer)
        throws CredentialCreationException {
        final byte[] signature;
        // The password is erased in the finally block whether signing succeeds or throws.
        final Erasable password = plainCreds.getPassword();
        try {
            signature = signer.sign(password);
            // The constructor copies the signer's array, so the returned object does not share it.
            return new SignedPlainCredentials(plainCreds, signature);
        } catch (CryptoException e) {
            throw new SignCredentialsFailedException(plainCreds.getUserIdentity(), e);
        } finally {
            password.erase();
        }
    }
    
    /**
     * Both message methods return one fixed message ID, created once per exception instance.
     */
    private static final class CheckSignatureFailedException
        extends CredentialVerificationException {
        private final BaseMsgID fBaseMsgID = new mjs.CheckSignatureFailed();

        private CheckSignatureFailedException(final UserIdentity userIdentity,
                                              final Throwable cause) {
            super(userIdentity, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Like the check failure, signing failure reports the same message ID for the plain and the
     * localized message.
     */
    private static class SignCredentialsFailedException
        extends CredentialCreationException {
        private final BaseMsgID fBaseMsgID = new mjs.SignCredentialsFailed();

        private SignCredentialsFailedException(final UserIdentity userIdentity,
                                               final Throwable cause) {
            super(userIdentity, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
