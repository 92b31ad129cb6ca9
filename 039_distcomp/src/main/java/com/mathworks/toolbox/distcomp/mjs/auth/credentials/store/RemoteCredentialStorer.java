package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.rmi.RemoteException;

/**
 * Handles exporting a remote credential provider for authentication.
 */
public class RemoteCredentialStorer implements AutoCloseable {

    private CredentialProviderImpl<Credentials> fRemoteCredentialProvider = null;
    /**
     * In memory only; nothing handed to this storer is written to disk.
     */
    private CredentialStore<Credentials> fCredentialStore = new MultiUserCredentialStore<Credentials>();

    /**
     * Constructs a new remote credential storer instance.
     * 
     * @param exporterFactory {@link ExporterFactory} used to wrap this credential storage in a proxy
     * and export it for remote access.
     */
    public RemoteCredentialStorer(final ExporterFactory exporterFactory) {
        // The provider is exported at construction, so remote callers can reach the store before
        // any credentials are added.
        fRemoteCredentialProvider = new CredentialProviderImpl<>(fCredentialStore, exporterFactory.createExporter());
    }

    /**
     * Places the provided credentials into the credential store, and returns a
     * credential provider that can retrieve them.
     * 
     * @param credentials The credentials to be placed into the credential store
     * 
     * @return CredentialProviderLocal A local wrapper of a remote credential provider that knows how to download the provided credentials
     * 
     * @throws CredentialTransferException If there is an issue transferring credentials
     * @throws RemoteException If there is an issue communicating the credentials via the remote credential provider
     */
    public CredentialProviderLocal putCredentialsInCredentialStore(final Credentials credentials)
        throws CredentialTransferException, RemoteException {

        // Only checked when assertions are enabled.
        assert credentials != null : "The credentials must not be null";

        // Every call adds to the same store behind the same exported provider.
        fCredentialStore.putCredentials(credentials);

        return fRemoteCredentialProvider.getProxy();
    }

    /**
     * The exported provider through which the job side reads the stored credentials.
     */
    public CredentialProviderLocal getProxy() throws RemoteException {
        return fRemoteCredentialProvider.getProxy();
    }

    @Override
    public void close() {
        // A second close does nothing. After close the provider is null, so
        // putCredentialsInCredentialStore must not be called again.
        if (fRemoteCredentialProvider != null) {
            fRemoteCredentialProvider.unexport();
            fRemoteCredentialProvider = null;
        }
    }
}
