/*
 * Authorisation module that performs no checks and keeps no credentials: every credential check
 * returns normally, every user is reported as existing, and adding or changing users does nothing.
 * getCredentials builds a token on request rather than reading one, and close releases nothing.
 * The remote counterpart runs actions straight away without authentication, answers every password
 * prompt with null, and only carries a consumer factory that callers set.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AbstractInvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.MultiUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;

import java.rmi.RemoteException;
import java.util.List;

public class AuthorisationModuleTrivialImpl implements AuthorisationModule {

    @Override
    public void checkCredentials(final UserIdentity userId,
                                 final List<UserIdentity> defaultAuthorisedUsers,
                                 final CredentialProviderLocal tokenProvider) {
        /* no check */
    }

    @Override
    public void checkCredentialsUserOnly(final UserIdentity userId,
                                         final CredentialProviderLocal tokenProvider) {
        /* no check */
    }

    @Override
    public void checkCredentialsAdminOnly(final CredentialProviderLocal oldProvider)
            throws AuthorisationFailedException, CredentialStorageException {
        /* no check */
    }

    @Override
    public UserCredentials getCredentials(final UserIdentity userId)
            throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException {
        // Built on each call, not looked up, so the identity need not have been added before.
        final UserCredentials credentials = new UserCredentials(userId);
        // The token holds a no-argument Erasable rather than any password derived from the user.
        final AuthenticationToken token = new AuthenticationToken(userId, new Erasable());
        credentials.putCredentialsForRole(CredentialRole.AUTH_TOKEN, token);
        return credentials;
    }

    @Override
    public boolean userExists(final UserIdentity userId) {
        // Always true, so callers never take a path that creates the user first.
        return true;
    }

    @Override
    public void addNewUser(final UserIdentity userId, final CredentialProviderLocal tokenProvider) {
        /* nothing to be added */
    }

    @Override
    public void addAdminUser(final UserIdentity adminUserId, final CredentialProviderLocal tokenProvider) {
        /* nothing to be added */
    }

    @Override
    public void changeCredentialsOfExistingUser(final UserIdentity userId,
                                                final CredentialProviderLocal tokenOldProvider,
                                                final CredentialProviderLocal tokenNewProvider) {
        /* we don't store anything */
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        return new RemoteAMTrivialImpl();
    }

    @Override
    public void close()
            throws StorageException {
    }

    private static class RemoteAMTrivialImpl implements RemoteAuthorisationModule {

        private static final long serialVersionUID = 4198300869115030139L;

        /**
         * Transient, so it is not serialised and is null on a deserialised copy until
         * setConsumerFactory is called again.
         */
        private transient CredentialConsumerFactory fConsumerFactory = null;

        @Override
        public <T> T invokeWithAuth(AbstractInvocationWithAuth<T> action,
                                    CredentialStore<AuthenticationToken> tokenStore) throws RemoteException, MJSException {
            // Runs the action directly; the token store is ignored and no credentials are sent.
            return action.invoke();
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(UserIdentity identity,
                                                           Throwable cause) {
            // Callers receive null instead of a token, since no password is ever required.
            return null;
        }

        @Override
        public NewPasswordReturn promptForNewPassword(UserIdentity identity) {
            return null;
        }

        @Override
        public ChangePasswordReturn promptForChangePassword(UserIdentity oldIdentity,
                                                            UserIdentity newIdentity) {
            return null;
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(UserIdentity identity) {
            return null;
        }

        @Override
        public UserIdentity promptForIdentity(UserIdentity currentIdentity) {
            // The identity passed in is returned unchanged, without prompting.
            return currentIdentity;
        }

        @Override
        public CredentialConsumerFactory getConsumerFactory() {
            return fConsumerFactory;
        }

        @Override
        public void setConsumerFactory(CredentialConsumerFactory consumerFactory) {
            fConsumerFactory = consumerFactory;
        }

        @Override
        public CredentialStore<AuthenticationToken> createCredentialStore(String password) {
            // A fresh empty store each time; the password argument is not used.
            return new MultiUserCredentialStore<>();
        }

        @Override
        public RemoteAMTrivialImpl copy() {
            // The copy shares the same consumer factory object rather than a duplicate.
            final RemoteAMTrivialImpl copy = new RemoteAMTrivialImpl();
            copy.setConsumerFactory(fConsumerFactory);
            return copy;
        }
    }
}
