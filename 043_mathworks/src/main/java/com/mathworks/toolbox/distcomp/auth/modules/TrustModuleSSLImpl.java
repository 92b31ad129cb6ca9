package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.service.DistcompExporter;

/**
 * Implementation of a TrustModule which relies on SSL security to ensure
 * trust. When using the TrustModuleSSL, it is assumed that
 * secure communication is being used on the services. This
 * implementation allows JobSchedulers to trust a running service given a
 * CredentialProvider allows access to some arbitrary data.
 */
public final class TrustModuleSSLImpl
    implements TrustModule {
    /**
     * Dummy identity used for password generation. This is only required
     * due to the call to {@link CredentialProviderLocal#getCredentials}
     */
    private static final UserIdentity DUMMY_ID = new UserIdentity("dummy", "");

    /**
     * Suitable size for the password used to check whether a host is to be
     * trusted.
     */
    private static final int PASSWORD_SIZE = 12;

    /**
     * CryptoModule instance used to generate tokens.
     * If crypto is used, both this class and any object implementing
     * RemoteTrustModule have a reference to this.
     */
    private CryptoModule fCryptoModule;

    /**
     * Construction requires a CryptoModule to be given which is used
     * to encrypt credentials sent by a worker. This module can be used to
     * encrypt credentials.
     */
    public TrustModuleSSLImpl(CryptoModule aCryptoModule)
        throws ModuleCreationException {
        try {
            // Check we are using secure communication.
            checkSecureCommunication();
        } catch (IllegalStateException cause) {
            // Indicate that this module is unable to be created.
            throw new ModuleCreationException(cause);
        }
        fCryptoModule = aCryptoModule;
    }

    /*
      Check whether we are using secure communication at present.
     */
    private void checkSecureCommunication()
        throws IllegalStateException {
        if (!DistcompExporter.isUsingSecureCommunication()) {
            throw new IllegalStateException("The TrustModuleSSL relies on secure communication between job scheduler\n" +
                                            "services. Currently, secure communication is not being used. You might\n" + 
                                            "need to switch it on in the mdce_def file.");
        }
    }

    @Override
    public RemoteTrustModule getRemoteTrustModule() {
        return new RemoteTrustModule() {
            @Override
            public Object provideEvidence(Object aCredentialProviderStub) {
                try {
                    CredentialProviderLocal provider = (CredentialProviderLocal)aCredentialProviderStub;
                    return provider.getCredentials(DUMMY_ID, fCryptoModule);
                } catch (Throwable ex) {
                    // java.rmi.ConnectException etc required.
                    // Also covers NullPointerException
                    return new Object();
                }
            }

            public CryptoModule.Encryptor getEncryptor() {
                return fCryptoModule.getEncryptor();
            }
        };
    }

    /**
     * Implementation detail:
     * <P>
     * This implementation generates a dummy token (crypto required) and
     * then passes the local service credential provider to the remote
     * service. The {@link RemoteTrustModule#provideEvidence} method
     * uses the provider to lookup this dummy token. If found then we trust.
     * At no point do either sides of the communication expose real credentials.
     */
    @Override
    public boolean isTrusted(RemoteTrustModule aRemoteTrustModule) {
        try {
            // Verify we are still using secure communication.
            checkSecureCommunication();

            Erasable password = new Erasable(fCryptoModule.createSalt(PASSWORD_SIZE));

            // Produce the dummy token.
            AuthenticationToken dummy = new AuthenticationToken(DUMMY_ID, password);

            // Set up a dummy provider holding only the dummy token.
            CredentialStore<AuthenticationToken> provider =
                new CredentialStore<AuthenticationToken>(new AuthenticationToken[]{dummy});

            Object remoteProvider = provider.getProxy();

            try {
                return dummy.equals((AuthenticationToken)aRemoteTrustModule.provideEvidence(remoteProvider));
            } finally {
                provider.unexport();
            }
            
        } catch (Throwable ex) {
            return false;            
        }
    }
}
