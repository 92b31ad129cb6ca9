package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

import java.util.Arrays;

/**
 * A credentials object for passwords that have been previously encrypted, furnished with a
 * digital signature.
 * <p>
 * Unpacking a {@link SignedEncryptedPlainCredentials} simply copies the internal signature.
 *
 */
public final class SignedEncryptedPlainCredentials extends EncryptedPlainCredentials {
    private static final long serialVersionUID = -3322107924780219469L;
    
    private final byte[] fSignature;

    SignedEncryptedPlainCredentials(EncryptedPlainCredentials plainCreds,
                                    byte[] signature)  {
        super(plainCreds);
        // The signature array is copied, so later changes to the caller's array do not alter these
        // credentials. A null signature throws NullPointerException here.
        fSignature = Arrays.copyOf(signature, signature.length);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @param decryptor Used to decrypt the password.
     * @return The result is unpacked.
     */
    @Override
    public SignedPlainCredentials unpack(final byte[] salt,
                                         final CryptoModule.Decryptor decryptor)
        throws CredentialCreationException {
        // The superclass decrypts the password first. The same signature is then attached
        // unchanged, because it was computed over the plain password that checkSignature verifies.
        final PlainCredentials plainCreds = super.unpack(salt, decryptor);
        return new SignedPlainCredentials(plainCreds, fSignature);
    }
}
