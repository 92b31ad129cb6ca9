/*
 * Decides whether a remote peer is trusted through a challenge over an exporter that must report
 * secure export. isTrusted exports a credential provider holding a freshly salted token and asks
 * the peer's RemoteTrustModule for evidence. The peer side, made by getRemoteTrustModule, fetches
 * credentials from that provider with its own crypto module provider and returns the prepared
 * token. Trust requires the returned token to unpack to one equal to the original, and peer-side
 * errors come back as returned Throwables.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.TrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Trustee;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;

public final class TrustModuleSSLImpl implements TrustModule {
    /**
     * A fixed identity used on both sides of the challenge, so only the salt varies between calls
     * to isTrusted.
     */
    private static final UserIdentity DUMMY_ID = new UserIdentity("dummy");
    private static final int PASSWORD_SIZE = 12;

    private final CryptoModuleProvider fCryptoModule;
    private final ExporterFactory fExporterFactory;

    public TrustModuleSSLImpl(CryptoModuleProvider cryptoModule, ExporterFactory exporterFactory) throws ModuleCreationException {
        this.fExporterFactory = exporterFactory;
        try {
            // The exporter made here serves only this check; an insecure one raises
            // IllegalStateException, which is wrapped so construction fails with a
            // ModuleCreationException.
            checkSecureCommunication(this.fExporterFactory.createExporter());
        } catch(IllegalStateException e) {
            throw new UnableToCreateTrustModuleException(e);
        }

        this.fCryptoModule = cryptoModule;
    }

    private void checkSecureCommunication(Exporter exporter) throws IllegalStateException {
        if(!exporter.isExportSecure()) {
            throw new NoSecureCommunicationIllegalStateException();
        }
    }

    @Override
    public RemoteTrustModule getRemoteTrustModule() {

        return new RemoteTrustModule() {
            @Override
            public Object provideEvidence(Object credentialProviderProxy) {

                try {
                    CredentialProviderLocal provider = (CredentialProviderLocal) credentialProviderProxy;
                    // Asks the exported provider for the dummy identity's token using this side's
                    // crypto module provider; a proxy that is not a CredentialProviderLocal fails
                    // the cast, which is caught below.
                    AuthenticationToken token = (AuthenticationToken)provider.getCredentials(DUMMY_ID, fCryptoModule);
                    return token.prepare();
                } catch (Throwable e) {
                    // Any failure is returned as the evidence value so it reaches isTrusted, which
                    // rethrows it locally.
                    return e;
                }
            }
        };
    }

    @Override
    public boolean isTrusted(final Trustee peerModule) {
        String workerName;
        try {
            workerName = peerModule.getName();
        } catch(RemoteException e) {
            // The Trustee wasn't reachable
            return false;
        }

        try {
            // A fresh exporter is made and checked on every call, so if the factory stops
            // exporting securely the check throws and isTrusted returns false.
            final Exporter exporter = fExporterFactory.createExporter();
            checkSecureCommunication(exporter);
            final Erasable salt = new Erasable(createSalt(PASSWORD_SIZE));
            final AuthenticationToken tokenData =
                    new AuthenticationToken(DUMMY_ID, salt, DigestAlgorithm.SHA1);

            final SingleUserCredentialStore credentialStore = new SingleUserCredentialStore(
                    tokenData.prepare());

            final CredentialProviderImpl credentialProvider = new CredentialProviderImpl(credentialStore, exporter);

            final Object evidence;
            try {
                evidence = peerModule.provideEvidence(credentialProvider.getProxy());
            } finally {
                // Unexported in finally so the provider is withdrawn whether or not the peer call
                // succeeds.
                credentialProvider.unexport();
            }

            if (evidence instanceof Throwable) {
                // Rethrown so the outer catch logs it and returns false, like any local failure.
                throw (Throwable) evidence;
            }

            final EncryptedAuthenticationToken token = (EncryptedAuthenticationToken) evidence;
            // Trust holds only when the peer's token, once unpacked, equals the original; evidence
            // of another type fails the cast and ends in the catch below.
            final boolean isTrusted = tokenData.equals(token.unpack());

            if (isTrusted) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, String.format("Established trust with worker %s.", workerName));
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, String.format("Trust with worker %s could not be established. Authentication tokens do not match.", workerName));
            }

            return isTrusted;
        } catch (Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, String.format("Trust with worker %s could not be established.", workerName), e);
            return false;
        }
    }

    @Override
    public byte[] createSalt(int length) {
        return CryptoModuleHelper.INSTANCE.createSalt(length);
    }

    private static class UnableToCreateTrustModuleException extends ModuleCreationException {

        private static final long serialVersionUID = 1L;

        UnableToCreateTrustModuleException(Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.UnableToCreateTrustModule(getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.UnableToCreateTrustModule(getCause().getLocalizedMessage());
        }
    }

    private static class NoSecureCommunicationIllegalStateException extends IllegalStateException {

        private static final long serialVersionUID = 1L;

        NoSecureCommunicationIllegalStateException() {
            // Takes the localized resource message from the checked exception, so the unchecked
            // form thrown by checkSecureCommunication carries the same text.
            super(new NoSecureCommunicationException().getLocalizedMessage());
        }
    }

    private static class NoSecureCommunicationException extends ModuleCreationException {

        /** Default version */
        private static final long serialVersionUID = 1L;

        private final BaseMsgID fBaseMsgID = new mjs.NoSecureCommunication();

        NoSecureCommunicationException() {}

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
