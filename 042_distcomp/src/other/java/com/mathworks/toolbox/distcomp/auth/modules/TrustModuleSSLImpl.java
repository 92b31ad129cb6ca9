package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.auth.Trustee;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;

import java.rmi.RemoteException;

/**
 * Implementation of a trust module which uses an individually created salt and
 * secure communication via the exporter to establish trust between
 * job-scheduling services in the cluster.
 */
public final class TrustModuleSSLImpl implements TrustModule {

    /**
     * The same fixed identity is used to build the token here and to fetch it in provideEvidence,
     * so the lookup on the trustee side asks for the user the store was built with.
     */
    private static final UserIdentity DUMMY_ID = new UserIdentity("dummy");
    /**
     * Number of random bytes in the one-time password made for each trust check.
     */
    private static final int PASSWORD_SIZE = 12;

    private final CryptoModule fCryptoModule;
    private final ExporterFactory fExporterFactory;


    public TrustModuleSSLImpl(final CryptoModule cryptoModule,
                              final ExporterFactory exporterFactory)
    throws ModuleCreationException {
        fExporterFactory = exporterFactory;
        try {
            // Fails module creation early if the exporter is not secure; the IllegalStateException
            // is wrapped as ModuleCreationException.
            checkSecureCommunication(fExporterFactory.createExporter());
        } catch (IllegalStateException e) {
            throw new ModuleCreationException("Unable to create trust module.", e);
        }
        fCryptoModule = cryptoModule;
    }

    private void checkSecureCommunication(final Exporter exporter) throws IllegalStateException {
        if (!exporter.isExportSecure()) {
            throw new IllegalStateException(""
                + "Job scheduler services can only establish trust among themselves if they\n"
                + "can communicate securely.  Currently, secure communication is not enabled.\n"
                + "You need to switch it on in the mdce_def file.");
        }
    }

    @Override
    public RemoteTrustModule getRemoteTrustModule() {
        return new RemoteTrustModule() {
            @Override
            public Object provideEvidence(final Object credentialProvider) {
                try {
                    final CredentialProviderLocal localProvider =
                        (CredentialProviderLocal) credentialProvider;

                    // Fetch the token held by the provider.
                    final AuthenticationToken token =
                        (AuthenticationToken) localProvider.getCredentials(DUMMY_ID, fCryptoModule);

                    // Return the prepared token so that it can be sent back encrypted.
                    return token.prepare();
                } catch (Throwable e) {
                    // Any failure is handed back to the caller as the result.
                    return e;
                }
            }
        };
    }

    @Override
    public boolean isTrusted(final Trustee trustee) {
        final String workerName;
        try {
            workerName = trustee.getName();
        } catch (RemoteException e) {
            // If the trustee's name cannot be read, it is not trusted, and nothing is logged.
            return false;
        }

        try {
            final Exporter exporter = fExporterFactory.createExporter();
            // Checked again on every call because a new exporter is created each time.
            checkSecureCommunication(exporter);

            // Create some random SALT.
            final Erasable passwordBytes = new Erasable(fCryptoModule.createSalt(PASSWORD_SIZE));

            // We set up a new authentication token from the current SALT and a
            // non-sense user ID.
            final AuthenticationToken token = new AuthenticationToken(DUMMY_ID, passwordBytes);

            // The store holds only the prepared form of the fresh token; the provider serves it
            // through the secure exporter.
            final SingleUserCredentialStore<?> dummyStore =
                new SingleUserCredentialStore<>(token.prepare());

            // We create a one-time token provider for the trustee.
            final CredentialProviderImpl<?> provider =
                new CredentialProviderImpl<>(dummyStore, exporter);

            // pass the provider to the worker using a secure connection
            final Object evidence;
            try {
                evidence = trustee.provideEvidence(provider.getProxy());
            } finally {
                // after the trustee provisions its token, the provider is destroyed!
                provider.unexport();
            }

            // A Throwable returned by the trustee is rethrown so that it reaches the catch below
            // and is logged with the worker name.
            if (evidence instanceof Throwable) {
                throw (Throwable) evidence;
            }

            // a given encrypted token must match token after decryption
            final EncryptedAuthenticationToken providedEvidence =
                (EncryptedAuthenticationToken) evidence;

            // Trust holds only if the evidence unpacks to a token equal to the one generated for
            // this check. A non-encrypted result fails the cast and ends as untrusted.
            final boolean trusted = token.equals(providedEvidence.unpack());

            if (trusted) {
                // success!
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, String.format("Established trust with worker %s.", workerName));
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.TWO,
                           String.format("Trust with worker %s could not be established. Authentication tokens do not match.",
                                         workerName));
            }

            return trusted;
        } catch (Throwable t) {
            // Every failure, including the cast above and errors thrown by the trustee, is logged
            // here, and the method then returns false.
            PackageInfo.LOGGER.log(DistcompLevel.TWO, String.format("Trust with worker %s could not be established.", workerName), t);
        }

        return false;
    }
}
