/*
 * Sets up a module in which no password is asked for: the remote module answers password prompts
 * with a token built from empty credentials and marked with the SESSION remember choice. The token
 * is made with a hasher that returns its input unchanged, so nothing is hashed on the way.
 * Identity and temporary user switch prompts still go to the consumer, and each credential store
 * it creates is a new single-user store that ignores the store root.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;

public final class AuthorisationModuleWithWarningImpl extends AuthorisationModuleImpl {

    /**
     * Built once from the module config and passed to each remote module this class returns.
     */
    private final CredentialConsumerConfig fConsumerConfig;

    public AuthorisationModuleWithWarningImpl(final AuthorisationModuleConfig config)
    {
        super(config);
        fConsumerConfig = config.createCredentialConsumerConfig();
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        // A new remote module on each call, all sharing the one consumer config.
        return new RemoteAMWithWarningImpl(fConsumerConfig);
    }

    private static class RemoteAMWithWarningImpl extends RemoteAuthorisationModuleImpl
    {
        private static final long serialVersionUID = 1295540230222976480L;

        public RemoteAMWithWarningImpl(final CredentialConsumerConfig consumerConfig) {
            super(consumerConfig);
        }

        @Override
        public RemoteAMWithWarningImpl copy() {
            // The consumer config is the only state, so passing it on makes a full copy.
            return new RemoteAMWithWarningImpl(getConsumerConfig());
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(final UserIdentity identity,
                                                           final Throwable failed) {
            // Create empty credentials instead of prompting for a password.
            final Erasable emptyCredentials = new Erasable();
            // The earlier failure makes no difference: every call yields the same empty
            // credentials for the given identity.
            final PlainCredentials passwordCredentials = new PlainCredentials(identity, emptyCredentials);

            // Pass-through hasher that returns the very Erasable it receives, so whatever
            // createAuthenticationToken hashes comes back unchanged.
            final CryptoModule.Hasher hasher = new CryptoModule.Hasher() {
                @Override
                public Erasable createHash(final Erasable input) {
                    return input;
                }
            };
            final AuthenticationToken token = passwordCredentials.createAuthenticationToken(hasher);
            return new CurrentTokenReturn(token, RememberChoice.SESSION);
        }

        @Override
        public NewPasswordReturn promptForNewPassword(final UserIdentity identity) {

            // Create empty credentials instead of prompting for a password.
            final Erasable emptyCredentials = new Erasable();
            final PlainCredentials passwordCredentials = new PlainCredentials(identity, emptyCredentials);

            // Same pass-through hasher as in promptForCurrentPassword.
            final CryptoModule.Hasher hasher = new CryptoModule.Hasher() {
                @Override
                public Erasable createHash(final Erasable input) {
                    return input;
                }
            };
            final AuthenticationToken token = passwordCredentials.createAuthenticationToken(hasher);
            // Unlike the current-password path, the empty credentials are returned together with
            // the token.
            return new NewPasswordReturn(passwordCredentials, token, RememberChoice.SESSION);
        }

        @Override
        public ChangePasswordReturn promptForChangePassword(final UserIdentity identity,
                                                            final UserIdentity newUsername) {
            return null;
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity identity)
            throws DialogUnavailableException, NoCredentialsEnteredException
        {
            // Unlike the password prompts, this goes to the consumer and may throw the declared
            // dialog or no-credentials exceptions.
            return getConsumer(identity).promptForTemporaryUserSwitch(identity);
        }

        @Override
        public UserIdentity promptForIdentity(final UserIdentity identity)
            throws DialogUnavailableException, NoCredentialsEnteredException
        {
            // Identity is still asked through the consumer rather than filled in here.
            return getConsumer(identity).promptForIdentity(identity);
        }

        /**
         * storeRoot is ignored; each call returns a new, separate single-user store.
         */
        @Override
        public final CredentialStore<AuthenticationToken> createCredentialStore(final String storeRoot)
        {
            // Single user
            return new SingleUserCredentialStore<>();
        }
    }

}
