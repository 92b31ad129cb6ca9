/*
 * Fetches a user's credentials through a remote credential provider and unpacks them locally. Each
 * request makes a new salt of SALT_LENGTH bytes to serve as the message key, which goes to the
 * remote side with the crypto module's encryptor. The reply is unpacked with that same key and the
 * decryptor. Remote and credential-creation failures are logged and rethrown as
 * CredentialTransferException.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;

import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * Proxy object running in interrogator to a credential store in job manager.
 */
class CredentialStoreProxy implements CredentialProviderLocal {

    private static final int SALT_LENGTH = 32;
    private final CredentialProviderRemote fCredentialProviderRemote;

    CredentialStoreProxy(
                         final CredentialProviderRemote credentialProviderRemote)
            throws DistcompProxy.SerializeProxyException {

        fCredentialProviderRemote = credentialProviderRemote;
    }

    public NontransferableCredentials getCredentials(final UserIdentity userIdentity,
                                                     final CryptoModule cryptoModule)
            throws CredentialTransferException, NoCredentialsException {
        try {
            // The salt is made once per call, and unpack below is given this same array that was
            // sent with the request.
            final byte[] messageKey = cryptoModule.createSalt(SALT_LENGTH);

            return fCredentialProviderRemote.getCredentials(userIdentity, messageKey, cryptoModule.getEncryptor())
                    .unpack(messageKey, cryptoModule.getDecryptor());

        } catch (final CredentialCreationException e) {

            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to get credentials from remote provider. ", e);
            // Both failure paths wrap the cause with the user identity, so callers see a single
            // exception type.
            throw new CredentialTransferException(userIdentity, e);

        } catch (final RemoteException e) {

            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to get credentials from remote provider. ", e);
            throw new CredentialTransferException(userIdentity, e);

        }
    }
}
