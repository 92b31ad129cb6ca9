/*
 * Serves credentials from a CredentialStore to remote callers by exporting itself through an
 * Exporter and handing out serializable proxies that wrap the exported stub. getProxy exports
 * lazily on first use and caches the stub until unexport clears it, so a later getProxy exports
 * again. getCredentials looks up the user in the store. Transferable credentials are returned as
 * they are. Non-transferable ones are prepared with the caller's salt and encryptor, and are told
 * whether the export channel is insecure.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.rmi.RemoteException;

public final class CredentialProviderImpl<T extends Credentials> implements CredentialProviderRemote {

    private final CredentialStore<T> fCredentialStore;
    private CredentialProviderRemote fStub;
    private final Exporter fExporter;

    public CredentialProviderImpl(CredentialStore<T> credentialStore, Exporter exporter) {
        fStub = null;
        fCredentialStore = credentialStore;
        fExporter = exporter;
    }

    public CredentialStoreProxy getProxy() throws RemoteException {
        if (fStub == null) {
            exportCredentialProvider();
        }
        return new CredentialStoreProxy(fStub);
    }

    private void exportCredentialProvider() throws RemoteException {
        fStub = (CredentialProviderRemote)fExporter.export(this);
    }
    
    public void unexport() {
        if (fStub != null) {
            fExporter.unexport(true);
            fStub = null;
        }
    }

    /**
     * Any failure is wrapped by TransferableMJSException.createException so it can cross the
     * remote boundary. This includes NoCredentialsException from the store, or a
     * ClassCastException when the stored value is neither transferable nor non-transferable.
     */
    @Override
    public TransferableCredentials getCredentials(UserIdentity user, byte[] generatedSalt, CryptoModule.Encryptor initialEncrypter) throws TransferableMJSException {
        try {
            final Credentials goodCredentials = fCredentialStore.getCredentials(user);

            if (goodCredentials instanceof TransferableCredentials) {
                return (TransferableCredentials) goodCredentials;
            }
            final boolean hostSourceIsInsecure = !fExporter.isExportSecure();
            return ((NontransferableCredentials) goodCredentials).prepare(hostSourceIsInsecure, generatedSalt, initialEncrypter);
        } catch (Throwable thr) {
            throw TransferableMJSException.createException(thr);
        }
    }

    public CredentialStore<T> getCredentialStore() {
        return fCredentialStore;
    }
}
