/*
 * Credentials held only locally; prepare turns them into a serializable TransferableCredentials,
 * encrypting with the given salt when asked.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;

public interface NontransferableCredentials extends Credentials
{
    public TransferableCredentials prepare(
        boolean           encrypt,       
        byte []           salt,           
        CryptoModule
            .Encryptor   encryptor )
        throws CredentialCreationException;    
}
