package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

import java.io.Serializable;

/**
 * A credentials object that can be transferred over a network
 *
 */
public interface TransferableCredentials extends Credentials, Serializable {
    
    /**
     * Returns an object containing unpacked credentials.
     * 
     * @param salt Will be used as entropy during decryption.
     * @param decryptor Performs the actual decryption.
     * @return The unpacked credentials.
     * @throws CredentialCreationException If the credentials could not be unpacked.
     */
    NontransferableCredentials unpack(final byte[] salt,
                                      final CryptoModule.Decryptor decryptor)
        throws CredentialCreationException;
}
