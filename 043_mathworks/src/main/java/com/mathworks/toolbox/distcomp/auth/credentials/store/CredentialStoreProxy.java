/*
 * Fetches credentials from an exported store and decrypts them on the caller's side. Each call
 * makes a new salt, sends it with the crypto module's encryptor to the remote store, and unpacks
 * the reply with the same salt and the decryptor. Any failure on the way is rethrown as
 * CredentialTransferException naming the user.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;

import net.jini.id.Uuid;

/**
 * Client-side proxy of an exported {@link CredentialStore}; fetches the
 * credentials remotely and unpacks them locally.
 */
class CredentialStoreProxy extends DistcompProxy implements CredentialProviderLocal {
    /**
     * The salt length handed to createSalt for every request.
     */
    private static final int sSaltLength = 32;

    public CredentialStoreProxy(CredentialProviderRemote stub,
                                Uuid uuid) throws SerializeProxyException {
        super(stub, uuid);
    }

    public Credentials getCredentials(UserIdentity user,
                                      CryptoModule crypto) throws CredentialTransferException {

        try {
            // A fresh salt per call, and unpacking must use this same salt or decryption of the
            // reply will not match.
            byte[] salt = crypto.createSalt(sSaltLength);

            CredentialProviderRemote remote = (CredentialProviderRemote) getSerializedProxy();
            TransferableCredentials transferCredentials = remote.getCredentials(user, salt, crypto.getEncryptor());

            return transferCredentials.unpack(salt, crypto.getDecryptor());
        } catch (Exception e) {
            // Catching Exception also wraps runtime failures such as a failed cast, so callers see
            // one exception type for every failure.
            throw new CredentialTransferException(user, e);
        }
    }

}
