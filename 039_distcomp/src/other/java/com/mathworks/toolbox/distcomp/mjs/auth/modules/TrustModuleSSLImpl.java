package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.TrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Trustee;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;

/**
 * Trust model implementation which relies on another layer providing secure communication.
 * This module makes sure that the {@link Trustee} can provide the {@link AuthenticationToken}
 * offered to it. To do this, the module hands the token to the other side, which prepares it
 * and sends it back. The module unpacks the returned token and compares it with the original.
 */
public final class TrustModuleSSLImpl implements TrustModule {
    /**
     * Fixed identity for every throwaway token. The name never changes, so only the random
     * password tells one trust check from another.
     */
    private static final UserIdentity DUMMY_ID =
        new UserIdentity("dummy");
    /**
     * Number of random bytes requested from createSalt for each check's one-time password.
     */
    private static final int   PASSWORD_SIZE = 12;

    private final CryptoModule  fCryptoModule;
    private final ExporterFactory fExporterFactory;

    /**
     * Throws UnableToCreateTrustModuleException if an exporter from the factory does not export
     * securely. The exporter created for this probe is only inspected.
     */
    public TrustModuleSSLImpl(final CryptoModule cryptoModule,
                              final ExporterFactory exporterFactory)
        throws ModuleCreationException {
        fExporterFactory = exporterFactory;

        //The module should only be created if the communication over its exporters is secure.
        try{
            checkSecureCommunication(fExporterFactory.createExporter());
        }catch(final IllegalStateException ise){
            throw new UnableToCreateTrustModuleException(ise);
        }
        fCryptoModule = cryptoModule;
    }
    //Check if the communication for the future exporter over this module will be secure.
    //Throw an IllegalStateException if not.
    private void checkSecureCommunication(final Exporter exporter) throws IllegalStateException{
        if(!exporter.isExportSecure()){
            throw new NoSecureCommunicationIllegalStateException();
        }
    }
    @Override
    public RemoteTrustModule getRemoteTrustModule() {
        return new RemoteTrustModule() {
            // Runs on the trustee side. It builds the token for DUMMY_ID from the supplied
            // credential provider and returns the prepared form. Any failure, including evidence
            // of the wrong type, is returned rather than thrown.
            public Object provideEvidence(final Object evidence) {
                try {
                    // Generate an authentication token with the dummy id
                    final AuthenticationToken dummyAuthenticationToken =
                        (AuthenticationToken)((CredentialProviderLocal)evidence).getCredentials(DUMMY_ID, fCryptoModule);
                    // and get prepared values
                    return dummyAuthenticationToken.prepare();
                } catch (Throwable t) {
                    return t;
                }
            }
        };
    }

    @Override
    public boolean isTrusted(final Trustee trustee) {
        String trusteeDesc;
        try {
            trusteeDesc = trustee.getName();
        } catch (RemoteException e) {
            // A trustee that cannot report its name is never trusted.
            return false;
        }

        try {
            // A new exporter is checked on every call, not only at construction, before any token
            // is offered through it.
            final Exporter exporter = fExporterFactory.createExporter();
            checkSecureCommunication(exporter);
            // Generate random password for the dummy token
            final Erasable password = new Erasable(
                fCryptoModule.createSalt(PASSWORD_SIZE));
            final AuthenticationToken authToken = new AuthenticationToken(DUMMY_ID, password);

            // Attempt to retrieve the matching authentication token
            final SingleUserCredentialStore credentialStore =
                new SingleUserCredentialStore<>(authToken.prepare());

            // The store holding the prepared token is reachable by the trustee only through the
            // proxy of this exporter.
            final CredentialProviderImpl<SingleUserCredentialStore> credentialProvider =
                new CredentialProviderImpl<>(credentialStore, exporter);

            final Object evidence;
            try {
                evidence = trustee.provideEvidence(credentialProvider.getProxy());
            } finally {
                // The provider is unexported as soon as evidence comes back or the call fails,
                // before the evidence is inspected.
                credentialProvider.unexport();
            }
            if (evidence instanceof Throwable) {
                // Failures returned by the trustee are rethrown here so that the catch below logs
                // them and returns false.
                throw (Throwable)evidence;
            }
            // Compare original token with the cast and unpacked token
            final EncryptedAuthenticationToken encAuthToken =
                (EncryptedAuthenticationToken)evidence;
            // Trust holds only if the unpacked token equals the original, including the random
            // password the trustee never saw directly.
            final boolean trustEstablished = authToken.equals(encAuthToken.unpack());
            if (trustEstablished) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                           String.format("Established trust with worker %s.", trusteeDesc));
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.TWO,
                           String.format("Trust with worker %s could not be established. Authentication tokens do not match.", trusteeDesc));
            }
            return trustEstablished;
        } catch (Throwable thrown) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                       String.format("Trust with worker %s could not be established.", trusteeDesc),
                       thrown);
            return false;
        }
    }


    /**
     * Created only from the IllegalStateException of the secure-export check. Both messages are
     * taken from that cause.
     */
    private static class UnableToCreateTrustModuleException extends ModuleCreationException {
        UnableToCreateTrustModuleException(final Throwable cause) {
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
    private static class NoSecureCommunicationIllegalStateException extends IllegalStateException{
        NoSecureCommunicationIllegalStateException(){
            super(new NoSecureCommunicationException().getLocalizedMessage());
        }
    }

    /**
     * Used only for its localized message. Both message variants return the same message id.
     */
    private static class NoSecureCommunicationException extends ModuleCreationException {
        private final BaseMsgID fBaseMsgID = new mjs.NoSecureCommunication();

        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
