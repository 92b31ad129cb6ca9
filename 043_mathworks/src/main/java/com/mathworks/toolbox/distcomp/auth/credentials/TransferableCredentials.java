/*
 * Serializable credentials that can be sent elsewhere; unpack converts them back into local
 * NontransferableCredentials using a salt and a decryptor.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;

import java.io.Serializable;

public interface TransferableCredentials extends Credentials, Serializable
{
    public NontransferableCredentials unpack(
        byte []      salt,
        CryptoModule.Decryptor    decryptor )
        throws CredentialCreationException;
}
