package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * A proxy for an object obtaining credentials from a remote crypto store.
 */
class CredentialStoreProxy implements CredentialProviderLocal, Serializable {

    /**
     * Serial version UID for Serializable compatibility.
     */
    private static final long serialVersionUID = -4594740860671750789L;

    /**
     * Length of salt to use.
     */
    private static final int SALT_LENGTH = 32;

    /**
     * Proxy to a remote credential provider.
     */
    private final Serializable fCredentialProviderRemote;

    /**
     * Version number used to select the crypto module.
     */
    private final int fVersion;

    /**
     * Constructs a store proxy given the remote provider.
     *
     * @param proxy Remote provider.
     * @throws DistcompProxy.SerializeProxyException Failed to create the proxy.
     */
    CredentialStoreProxy(CredentialProviderRemote proxy) throws DistcompProxy.SerializeProxyException {
        // Stored as Serializable so it is serialized along with this proxy; cast back to
        // CredentialProviderRemote when used. A proxy that is not Serializable throws
        // ClassCastException here.
        fCredentialProviderRemote = (Serializable) proxy;
        // Fixed at construction and serialized with the object, so the crypto module always
        // matches the constructing side's version.
        fVersion = Version.VERSION_NUM;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NontransferableCredentials getCredentials(UserIdentity userIdentity, CryptoModuleProvider moduleProvider) throws CredentialTransferException, NoCredentialsException {
        try {
            final CryptoModule clientModule = moduleProvider.getModule(fVersion);
            final CryptoModule.Encryptor encryptor = clientModule.getEncryptor();
            // A fresh salt for each request. The same salt goes to the remote provider and into
            // unpack, so both sides must use this one value.
            final byte[] salt = encryptor.createSalt(SALT_LENGTH);
            return ((CredentialProviderRemote) fCredentialProviderRemote).getCredentials(userIdentity, salt, encryptor)
                    .unpack(salt, clientModule.getDecryptor());
        }
        // Convert the transferable exception into a local one
        catch (NoCredentialsException.TransferableNoCredentialsException nce) {
            // Keeps only the user identity; this case is not logged, unlike the other failures.
            throw new NoCredentialsException(nce.getUserIdentity());
        }
        catch (CredentialCreationException | TransferableMJSException | RemoteException | CryptoException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to get credentials from remote provider. ", e);
            throw new CredentialTransferException(userIdentity, e);
        }
    }

}
