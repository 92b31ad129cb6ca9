/*
 * Serializable client-side proxy that carries the exported remote stub and fetches one user's
 * credentials through it. Each call makes a fresh 32-byte salt and sends it with the local
 * encryptor. The returned credentials are then unpacked with the same salt and the local
 * decryptor. Remote and crypto errors are turned into the local exception types.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Level;

class CredentialStoreProxy implements CredentialProviderLocal, Serializable {

    private static final long serialVersionUID = -4594740860671750789L;
    private static final int SALT_LENGTH = 32;
    /**
     * Held as Serializable so the proxy itself can be serialized; the constructor's cast throws
     * ClassCastException if the stub is not serializable.
     */
    private final Serializable fCredentialProviderRemote;

    CredentialStoreProxy(CredentialProviderRemote credentialProviderRemote) throws DistcompProxy.SerializeProxyException {
        fCredentialProviderRemote = (Serializable)credentialProviderRemote;
    }

    @Override
    public NontransferableCredentials getCredentials(UserIdentity user, CryptoModule crypto) throws CredentialTransferException, NoCredentialsException {
        try {
            final byte[] salt = crypto.createSalt(SALT_LENGTH);
            final CryptoModule.Encryptor encryptor = crypto.getEncryptor();
            return ((CredentialProviderRemote)fCredentialProviderRemote).getCredentials(user, salt, encryptor).unpack(salt, crypto.getDecryptor());
        } catch (NoCredentialsException.TransferableNoCredentialsException e) {
            // A transferable no-credentials error from the provider is rethrown as a plain
            // NoCredentialsException, so callers treat a missing user like a local lookup miss.
            throw new NoCredentialsException(e.getUserIdentity());
        } catch (CredentialCreationException | TransferableMJSException | RemoteException | CryptoException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to get credentials from remote provider. ", e);
            throw new CredentialTransferException(user, e);
        }
    }
}
