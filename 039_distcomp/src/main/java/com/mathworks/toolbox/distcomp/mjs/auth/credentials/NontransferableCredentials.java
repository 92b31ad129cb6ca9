package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

public interface NontransferableCredentials extends Credentials {

    /**
     * Gets a potentially transferable version of
     * the credentials.
     *
     * @param encryptor The crypto object that will perform the encryption
     * @return The credentials
     */
    TransferableCredentials prepare(boolean auditLogEnabled, byte[] salt, CryptoModule.Encryptor encryptor) throws CredentialCreationException;

    /**
     * Erases the sensitive information represented by this object.
     * Implementations should use {@link com.mathworks.toolbox.distcomp.mjs.auth.Erasable#erase()}.
     */
    void erase();
    
}
