/*
 * Password-based authorisation module: the constructor builds a credential consumer config and a
 * credential store factory from the module config. It hands both to a serializable remote module
 * that clients use to prompt for passwords and to build credential stores. Administrator retrieval
 * reuses the inherited user retrieval and then accepts only credentials carrying a signature that
 * verifies against a public key read from properties. Verification failures surface as
 * CredentialVerificationException subclasses whose messages take no arguments.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialVerificationException;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStoreFactory;

import java.io.IOException;

public class AuthorisationModuleWithPasswordImpl extends AuthorisationModuleImpl {

    /**
     * One static instance is shared by every module; it is used here only to supply the verifier
     * for administrator signature checks.
     */
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();

    protected final CredentialConsumerConfig fConsumerConfig;
    protected final CredentialStoreFactory fStoreFactory;

    public AuthorisationModuleWithPasswordImpl(final AuthorisationModuleConfig config) {
        super(config);

        // Both objects are created once per module, and every remote module handed out by
        // getRemoteAuthorisationModule shares these same instances.
        fConsumerConfig = config.createCredentialConsumerConfig();
        fStoreFactory = config.createCredentialStoreFactory();
    }

    /**
     * The administrator's credentials must be signed.
     *
     * {@inheritDoc}
     */
    @Override // AuthorisationModuleImpl
    protected PlainCredentials retrieveAdminUser(final UserIdentity adminIdentity,
                                                 final CredentialProviderLocal adminProvider)
            throws AuthorisationFailedException {
        // Let the parent do most of the work...
        final PlainCredentials plainCredentials = retrieveUser(adminIdentity, adminProvider);
        // ...then just check the credentials are properly signed.
        checkSignedPlainCredentials(plainCredentials);
        // These credentials are returned only after the signature check below has returned without
        // throwing.
        return plainCredentials;
    }

    /**
     * Plain credentials that are not SignedPlainCredentials are rejected even though retrieval
     * itself succeeded. ClassNotFoundException and IOException from reading the key or checking
     * the signature are wrapped so that callers see a CredentialVerificationException tied to the
     * user identity.
     */
    private static void checkSignedPlainCredentials(final PlainCredentials plainCredentials)
            throws CredentialVerificationException {
        if (plainCredentials instanceof SignedPlainCredentials) {
            final SignedPlainCredentials signedPlainCredentials = (SignedPlainCredentials) plainCredentials;
            try {
                // Read the public key and see if the signature matches
                signedPlainCredentials.checkSignature(SignatureModuleKeyPairImpl.readPublicKeyFromProperties(),
                                                      SIGNATURE_MODULE.getVerifier());
            } catch (ClassNotFoundException cnfE) {
                // The original exception is kept as the cause, so the specific missing class stays
                // visible to whoever handles the failure.
                throw new DeserializeClassNotFoundException(plainCredentials.getUserIdentity(), cnfE);
            } catch (IOException ioE) {
                throw new DeserializeIOException(plainCredentials.getUserIdentity(), ioE);
            }
        } else {
            // Unsigned credentials have nothing to verify, so they fail with their own error code
            // rather than a deserialisation one.
            throw new NonSignedPlainCredentialsException(plainCredentials.getUserIdentity());
        }
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        // A new remote module is built on each call, and its consumer factory starts unset. Every
        // prompt on it throws DialogUnavailableException until setConsumerFactory is called.
        return new RemoteAMWithPasswordImpl(fConsumerConfig, fStoreFactory);
    }

    /** The {@code RemoteAuthorisationModule} that is used with simple passwords. */
    protected static class RemoteAMWithPasswordImpl extends RemoteAuthorisationModuleImpl {
        private static final long serialVersionUID = -2085164124220683458L;
        /**
         * This field is not transient, unlike the consumer factory in the superclass, so the store
         * factory travels with the serialized remote module.
         */
        private final CredentialStoreFactory fStoreFactory;

        protected RemoteAMWithPasswordImpl(final CredentialConsumerConfig consumerConfig,
                                           final CredentialStoreFactory storeFactory) {
            super(consumerConfig);
            fStoreFactory = storeFactory;
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(final UserIdentity userIdentity,
                                                           final Throwable throwable)
                throws DialogUnavailableException, NoCredentialsEnteredException {
            // Each prompt asks getConsumer for a freshly created consumer and delegates to it. A
            // missing factory or a failed consumer creation becomes DialogUnavailableException
            // before any dialog is shown.
            return getConsumer(userIdentity).promptForCurrentPassword(userIdentity, throwable);
        }

        @Override
        public NewPasswordReturn promptForNewPassword(final UserIdentity userIdentity)
                throws DialogUnavailableException, NoCredentialsEnteredException {
            return getConsumer(userIdentity).promptForNewPassword(userIdentity);
        }

        @Override
        public ChangePasswordReturn promptForChangePassword(final UserIdentity userIdentity,
                                                            final UserIdentity loggedInUser)
                throws DialogUnavailableException, NoCredentialsEnteredException {
            return getConsumer(userIdentity).promptForChangePassword(userIdentity, loggedInUser);
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity userIdentity)
                throws DialogUnavailableException, NoCredentialsEnteredException {
            return getConsumer(userIdentity).promptForTemporaryUserSwitch(userIdentity);
        }

        @Override
        public UserIdentity promptForIdentity(final UserIdentity userIdentity)
                throws DialogUnavailableException, NoCredentialsEnteredException {
            return getConsumer(userIdentity).promptForIdentity(userIdentity);
        }

        @Override
        public final CredentialStore<AuthenticationToken> createCredentialStore(final String userPassword) {
            // The supplied password is passed straight to the shared factory. The method is final,
            // so subclasses cannot change how stores are built.
            return fStoreFactory.createCredentialStore(userPassword);
        }

        @Override
        public RemoteAMWithPasswordImpl copy() {
            // The copy shares the consumer config and store factory but not the consumer factory.
            // The copy needs setConsumerFactory before it can prompt.
            return new RemoteAMWithPasswordImpl(getConsumerConfig(), fStoreFactory);
        }
    }

    private static final class DeserializeClassNotFoundException extends CredentialVerificationException {
        private DeserializeClassNotFoundException(final UserIdentity userIdentity, final Throwable cause) {
            // The user identity is passed to the superclass so the error names the user whose
            // credentials failed.
            super(AuthErrorCode.DeserializeClassNotFound, userIdentity, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            // An empty array is returned because the message for this error code takes no
            // arguments.
            return new Object[0]; // Fixed message
        }
    }

    private static final class DeserializeIOException extends CredentialVerificationException {
        private DeserializeIOException(final UserIdentity userIdentity, final Throwable cause) {
            super(AuthErrorCode.DeserializeIO, userIdentity, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0]; // Fixed message
        }
    }

    private static final class NonSignedPlainCredentialsException extends CredentialVerificationException {
        private NonSignedPlainCredentialsException(final UserIdentity userIdentity) {
            // No cause is given, since this failure comes from the credential type rather than
            // from another exception.
            super(AuthErrorCode.NonSignedPlainCredentials, userIdentity);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0]; // Fixed message
        }
    }

}
