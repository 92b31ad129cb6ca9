package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;

import java.util.Arrays;

/**
 * Encrypted plain credentials that carry a signature
 */
@SuppressWarnings("serial")
public final class SignedEncryptedPlainCredentials extends EncryptedPlainCredentials {

    /**
     * A private copy of the signature, attached unchanged to every unpacked result.
     */
    private final byte[] fSignature;

    /**
     * @param signature the signature to attach; a copy is kept
     */
    SignedEncryptedPlainCredentials(EncryptedPlainCredentials credentials, byte[] signature) {
        super(credentials);
        fSignature = Arrays.copyOf( signature, signature.length );
    }

    @Override
    public SignedPlainCredentials unpack(byte[] salt, CryptoModule.Decryptor decryptor) throws CredentialCreationException {
        // The parent handles both encrypted and unencrypted forms, and its decrypt failures pass
        // through unchanged.
        PlainCredentials credentials = super.unpack(salt, decryptor);
        return new SignedPlainCredentials(credentials, fSignature );
    }
    
}
