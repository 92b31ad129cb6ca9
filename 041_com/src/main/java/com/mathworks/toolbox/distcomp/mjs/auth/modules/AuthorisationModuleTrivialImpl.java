/*
 * Keeps no credential store: every check returns normally, every user is reported as existing and
 * valid, and adding or changing users stores nothing. Worker credentials are built fresh on each
 * call. The nested remote module runs invocations directly, answers most prompts with null, and
 * carries only a consumer factory, which copy() passes on.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AbstractInvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.ChainedAuthenticationToken;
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
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Skeleton implementation of {@link AuthorisationModule} which accepts every user
 * without checking any credentials.
 * 
 *
 */
public class AuthorisationModuleTrivialImpl implements AuthorisationModule {

    @Override
    public boolean requiresSystemUser() {
        return false;
    }

    /**
     * Returns false; in AuthorisationModuleImpl this flag decides whether old credentials are
     * checked before a change, but here no change is ever made.
     */
    @Override
    public boolean verifiesSystemCredentials() {
        return false;
    }

    @Override
    public List<String> getAllUsers() {
        // Empty because nothing is stored, even though userExists reports true for any identity.
        return Collections.emptyList();
    }
    
    /**
     * Unlike the storage-backed module, this does not append the administrator to otherUsers, so
     * the caller's list is left as it was.
     */
    @Override
    public void checkCredentials(UserIdentity user, List<UserIdentity> otherUsers,
            CredentialProviderLocal provider) {}
    
    @Override
    public void checkCredentialsUserOnly(UserIdentity user, CredentialProviderLocal provider) {}

    @Override
    public void checkCredentialsAdminOnly(CredentialProviderLocal provider) 
            throws AuthorisationFailedException, CredentialStorageException {}
    
    /**
     * Only the AUTH_TOKEN role is filled, matching how AuthorisationModuleImpl moves the worker or
     * Java worker token into AUTH_TOKEN.
     */
    @Override
    public UserCredentials getWorkerCredentials(UserIdentity userIdentity, boolean useWorkerToken) {
        final UserCredentials credentials = new UserCredentials(userIdentity);
        // With useWorkerToken the token is a chained token with an empty Erasable and an empty
        // chain; otherwise it is a plain token carrying only the identity.
        if (useWorkerToken) {
            credentials.putCredentialsForRole(CredentialRole.AUTH_TOKEN,
                new ChainedAuthenticationToken(userIdentity, new Erasable(), new ArrayList<>()));
        } else {
            credentials.putCredentialsForRole(CredentialRole.AUTH_TOKEN, new AuthenticationToken(userIdentity));
        }
        return credentials;
    }

    @Override
    public boolean userExists(UserIdentity userIdentity) {
        // Always true, so callers that branch on existence never reach a registration path for a
        // missing user.
        return true;
    }
    
    @Override
    public boolean userExistsAndIsValid(UserIdentity userIdentity) {
        return true;
    }

    /**
     * Nothing is persisted, so later lookups are unaffected by these calls.
     */
    @Override
    public void addNewUser(UserIdentity userId, CredentialProviderLocal provider) {}

    @Override
    public void addAdminUser(UserIdentity admin, CredentialProviderLocal provider) {}

    @Override
    public void changeCredentialsOfExistingUser(
            UserIdentity userId,
            CredentialProviderLocal oldProvider,
            CredentialProviderLocal newProvider
    ) {}

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        // A new remote module is made per call, so a consumer factory set on one instance is not
        // seen by another.
        return new RemoteAMTrivialImpl();
    }

    @Override
    public void close() throws StorageException {}
    
    private static class RemoteAMTrivialImpl implements RemoteAuthorisationModule {
        private static final long serialVersionUID = 4198300869115030139L;
        
        /**
         * Transient, so a serialized and restored instance has a null factory until
         * setConsumerFactory is called again.
         */
        private transient CredentialConsumerFactory fConsumerFactory = null;

        @Override
        public <T> T invokeWithAuth(AbstractInvocationWithAuth<T> invocation,
                CredentialStore<AuthenticationToken> authenticationTokens) throws RemoteException, MJSException {
            // The token store is ignored; the invocation runs with no authentication step.
            return invocation.invoke();
        }

        @SuppressWarnings("unused") // unused parameters cause and identity
        @Override
        public CurrentTokenReturn promptForCurrentPassword(UserIdentity identity, Throwable cause) {
            // Null is returned from every current, new and change password prompt, so no
            // credentials are ever gathered.
            return null;
        }

        @Override
        public NewPasswordReturn promptForNewPassword(UserIdentity identity) {
            return null;
        }

        @SuppressWarnings("unused") // unused parameters cause and identity
        @Override
        public NewPasswordReturn promptForNewPassword(UserIdentity identity, Throwable cause) {
            return null;
        }

        @Override
        public ChangePasswordReturn promptForChangePassword(UserIdentity targetUserId,
                UserIdentity prompter) {
            return null;
        }

        @SuppressWarnings("unused") // unused parameters cause and identity
        @Override
        public ChangePasswordReturn promptForChangePassword(UserIdentity targetUserId,
                UserIdentity prompter, Throwable cause) {
            return null;
        }

        @SuppressWarnings("unused") // unused parameter
        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(UserIdentity toReplace) {
            return null;
        }

        @SuppressWarnings("unused") // unused parameter
        @Override
        public UserIdentity promptForIdentity(UserIdentity defaultIdentity) {
            // The default is returned unchanged, so the identity never differs from the one passed
            // in.
            return defaultIdentity;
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
        public CredentialStore<AuthenticationToken> createCredentialStore(String storeName) {
            // A new empty multi-user store is made on each call, whatever storeName is.
            return new MultiUserCredentialStore<AuthenticationToken>();
        }

        @Override
        public RemoteAMTrivialImpl copy() {
            // The copy gets the same factory reference through the setter; no other state exists
            // to carry over.
            final RemoteAMTrivialImpl impl = new RemoteAMTrivialImpl();
            impl.setConsumerFactory(fConsumerFactory);
            return impl;
        }
    }

}
