/*
 * Adds password-based credentials to the base authorisation module: the constructor builds a
 * consumer config and a credential store factory from the module config, and both go to each
 * remote module it creates. When an admin user is retrieved, the credentials found by the
 * inherited lookup are accepted only if they are SignedPlainCredentials whose signature checks out
 * against the public key held in a JVM system property. Otherwise a
 * CredentialVerificationException subtype is thrown, carrying the user identity and a fixed
 * message ID. The nested remote module routes each password and identity prompt to the consumer
 * for that identity, and builds stores through the shared factory.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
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
     * Supplies the verifier for signature checks; that verifier checks against the public key
     * passed to it, not against the key pair this instance generates.
     */
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();

    /**
     * Represents the setup required on the user side before showing any dialogs.
     */
    protected final CredentialConsumerConfig fConsumerConfig;

    /**
     * The factory responsible for creating the credential stores.
     */
    protected final CredentialStoreFactory fStoreFactory;

    /**
     * Both config objects are created once here and reused by every remote module returned from
     * getRemoteAuthorisationModule.
     */
    public AuthorisationModuleWithPasswordImpl(final AuthorisationModuleConfig config)
    {
        super(config);
        fConsumerConfig = config.createCredentialConsumerConfig();
        fStoreFactory = config.createCredentialStoreFactory();
    }

    @Override
    protected PlainCredentials retrieveAdminUser(final UserIdentity identity,
                                                 final CredentialProviderLocal credentialProvider)
        throws AuthorisationFailedException
    {
        // If the inherited lookup throws, no signature check runs.
        final PlainCredentials plainCredentials = retrieveUser(identity, credentialProvider);

        // Unsigned credentials throw here, so an admin user is only returned as
        // SignedPlainCredentials.
        checkSignedPlainCredentials(plainCredentials);

        return plainCredentials;
    }

    /**
     * Accepts only SignedPlainCredentials and checks their signature with the public key stored in
     * the system property by writePublicKeyToProperties; errors while deserialising that key are
     * rethrown as verification exceptions naming the user.
     */
    private static void checkSignedPlainCredentials(final PlainCredentials plainCredentials)
        throws CredentialVerificationException {

        if (plainCredentials instanceof SignedPlainCredentials) {
            final SignedPlainCredentials signedPlainCredentials = (SignedPlainCredentials) plainCredentials;
            try {
                // The key is deserialised from the property again on every call, so a key written
                // later by writePublicKeyToProperties applies to the next check.
                signedPlainCredentials.checkSignature(SignatureModuleKeyPairImpl.readPublicKeyFromProperties(), SIGNATURE_MODULE.getVerifier());
            } catch (ClassNotFoundException cnfEx) {
                // A missing class while reading the key becomes a verification failure tied to
                // this user's identity.
                throw new DeserializeClassNotFoundException(plainCredentials.getUserIdentity(), cnfEx);
            } catch (IOException ioEx) {
                // An I/O error while reading the key is reported the same way, with its own
                // message ID.
                throw new DeserializeIOException(plainCredentials.getUserIdentity(), ioEx);
            }
        } else {
            // Plain credentials without a signature are rejected outright, before any key is read.
            throw new NonSignedPlainCredentialsException(plainCredentials.getUserIdentity());
        }
    }

    /**
     * @return RemoteAuthorisationModule impl that wraps the dialogs.
     */
    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule()
    {
        // Returns a fresh remote module on each call, sharing this module's consumer config and
        // store factory.
        return new RemoteAMWithPasswordImpl(fConsumerConfig, fStoreFactory);
    }

    /**
     * Impl that wraps the dialogs.
     */
    protected static class RemoteAMWithPasswordImpl extends RemoteAuthorisationModuleImpl {
        private static final long serialVersionUID = -2085164124220683458L;

        /**
         * The same factory instance as the outer module; copy passes it on rather than making a
         * new one.
         */
        private final CredentialStoreFactory fStoreFactory;

        protected RemoteAMWithPasswordImpl(final CredentialConsumerConfig consumerConfig,
                                           final CredentialStoreFactory storeFactory)
        {
            super(consumerConfig);
            fStoreFactory = storeFactory;
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(final UserIdentity identity,
                                                           final Throwable failed)
            throws DialogUnavailableException, NoCredentialsEnteredException
        {
            // Picks the consumer for the given identity and forwards both arguments to it as
            // given.
            return getConsumer(identity).promptForCurrentPassword(identity, failed);
        }

        @Override
        public NewPasswordReturn promptForNewPassword(final UserIdentity identity)
            throws DialogUnavailableException, NoCredentialsEnteredException
        {
            return getConsumer(identity).promptForNewPassword(identity);
        }

        @Override
        public ChangePasswordReturn promptForChangePassword(final UserIdentity identity,
                                                            final UserIdentity newUsername)
            throws DialogUnavailableException, NoCredentialsEnteredException
        {
            return getConsumer(identity).promptForChangePassword(identity, newUsername);
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity identity)
            throws DialogUnavailableException, NoCredentialsEnteredException
        {
            return getConsumer(identity).promptForTemporaryUserSwitch(identity);
        }

        @Override
        public UserIdentity promptForIdentity(final UserIdentity identity)
            throws DialogUnavailableException, NoCredentialsEnteredException
        {
            return getConsumer(identity).promptForIdentity(identity);
        }

        /**
         * Final so subclasses cannot replace the factory-based store; storeRoot is passed straight
         * to the factory.
         */
        @Override
        public final CredentialStore<AuthenticationToken> createCredentialStore(
            String storeRoot)
        {
            return fStoreFactory.createCredentialStore(storeRoot);
        }

        @Override
        public RemoteAMWithPasswordImpl copy()
        {
            // The copy reuses getConsumerConfig() and the same store factory instead of building
            // new ones.
            return new RemoteAMWithPasswordImpl(getConsumerConfig(), fStoreFactory);
        }
    }

    /**
     * Each exception type below returns one fixed message ID for both the plain and the localized
     * message.
     */
    private static final class DeserializeClassNotFoundException extends CredentialVerificationException {

        private final BaseMsgID fBaseMsgID = new mjs.DeserializeClassNotFound();

        private DeserializeClassNotFoundException(UserIdentity username,
                                                  final Throwable cause) {
            super(username, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class DeserializeIOException extends CredentialVerificationException {

        private final BaseMsgID fBaseMsgID = new mjs.DeserializeIO();

        private DeserializeIOException(UserIdentity username,
                                       final Throwable cause) {
            super(username, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Has no cause, since nothing failed to run; the credentials were simply of the wrong type.
     */
    private static final class NonSignedPlainCredentialsException extends CredentialVerificationException {

        private final BaseMsgID fBaseMsgID = new mjs.NonSignedPlainCredentials();

        private NonSignedPlainCredentialsException(UserIdentity username) {
            super(username);
        }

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
