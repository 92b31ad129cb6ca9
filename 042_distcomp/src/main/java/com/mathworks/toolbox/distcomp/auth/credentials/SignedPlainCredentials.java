package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * A password credential that carries a signature of its password.
 *
 */
public final class SignedPlainCredentials
    extends PlainCredentials {

    private final byte[] fSignature;

    /**
     * Package-private constructor used in {@link #create create}.
     *
     * @param creds The credentials to sign.
     * @param signature The signature to associate with this credentials object.
     */
    SignedPlainCredentials(final PlainCredentials creds, final byte[] signature)
        throws CredentialCreationException {
        super(creds);
        // Copied so later changes to the caller's array cannot alter the stored signature. A null
        // signature throws NullPointerException here.
        fSignature = Arrays.copyOf(signature, signature.length);
    }

    @Override
    public SignedEncryptedPlainCredentials prepare(boolean isEncrypted, byte[] salt,
                                                   CryptoModule.Encryptor encryptor)
        throws CredentialCreationException {
        // The signature was made over the plain password, so it travels unchanged whether or not
        // the password is encrypted.
        final EncryptedPlainCredentials plainCreds =
            super.prepare(isEncrypted, salt, encryptor);
        return new SignedEncryptedPlainCredentials(plainCreds, fSignature);
    }

    /**
     * Checks the signature on the password in this object.
     *
     * @param publicKey The public key to use to check the signature.
     * @param verifier  Signature verification provider.
     * @throws CredentialVerificationException if the signature check fails.
     */
    public void checkSignature(PublicKey publicKey, SignatureModule.Verifier verifier)
        throws CredentialVerificationException {
        // This Erasable is wiped in the finally block whether verification passes or throws.
        final Erasable password = getPassword();
        try {
            verifier.verify(password, fSignature, publicKey);
        }
        catch (CryptoException cause) {
            // A verification failure is a CredentialVerificationException, unlike a signing
            // failure in create, which is a creation exception.
            throw new CheckSignatureFailedException(getUserIdentity(), cause);
        }
        finally {
            password.erase();
        }
    }

    /**
     * Creates a new {@code SignedPlainCredentials} object from the given {@link PlainCredentials}
     * using the given signer.
     *
     * @param creds The credentials to sign.
     * @param signer Signature production provider.
     * @return A new {@code SignedPlainCredentials} object with the given signature.
     * @throws CredentialCreationException if the signature could not be applied.
     */
    public static SignedPlainCredentials create(final PlainCredentials creds,
                                                SignatureModule.Signer signer)
        throws CredentialCreationException {
        // Wiped in the finally block, after the signature has been produced or signing has failed.
        final Erasable password = creds.getPassword();
        try {
            final byte[] signature = signer.sign(password);
            return new SignedPlainCredentials(creds, signature);
        }
        catch (CryptoException e) {
            // The signer's CryptoException becomes SignCredentialsFailedException naming the
            // unsigned credentials' user.
            throw new SignCredentialsFailedException(creds.getUserIdentity(), e);
        }
        finally {
            password.erase();
        }
    }

    private static final class CheckSignatureFailedException
        extends CredentialVerificationException {

        private CheckSignatureFailedException(UserIdentity userId, Throwable cause) {
            super(AuthErrorCode.CheckSignatureFailed, userId, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0];
        }
    }

    private static class SignCredentialsFailedException
        extends CredentialCreationException {

        private SignCredentialsFailedException(UserIdentity userId, Throwable cause) {
            super(AuthErrorCode.SignCredentialsFailed, userId, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0];
        }
    }
}
