/*
 * Implements AuthorisationModule without any checking: checkCredentials never throws, userExists
 * reports true for every id, and adding or changing users changes nothing.
 * getCredentialsForTrustee ignores the trustee and returns a token that wraps a freshly
 * constructed EncryptedObject. getRemoteAuthorisationModule hands out a client-side counterpart
 * that runs each invocation directly, ignores the token store and password handler, and reports
 * fixed settings. No state is held on either side, so instances are interchangeable and calls can
 * come in any order.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ConsumerType;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * This implementation always allows every action.
 */
public final class AuthorisationModuleTrivialImpl implements AuthorisationModule {

    /**
     * Returning normally counts as a successful check, so every identity and provider is accepted.
     */
    public void checkCredentials(UserIdentity id,
            CredentialProviderLocal provider) {}

    public TransferableCredentials getCredentialsForTrustee(UserIdentity id,
            RemoteTrustModule trustee) {
        // returns a token wrapping an empty encrypted object
        return new EncryptedAuthenticationToken(id, new EncryptedObject(), false);
    }

    public boolean userExists(UserIdentity id) {
        // always returns true
        return true;
    }

    public void addNewUser(UserIdentity id,
            CredentialProviderLocal provider) {
        
        // does nothing
    }

    public void changeCredentialsOfExistingUser(UserIdentity id,
            CredentialProviderLocal oldPasswordProvider,
            CredentialProviderLocal newPasswordProvider) {

        // does nothing
    }

    /**
     * A new stateless instance is built on every call, so callers never share one object.
     */
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        return new RemoteAMTrivialImpl();
    }
    
    private static class RemoteAMTrivialImpl implements RemoteAuthorisationModule {

        /**
         * The token store is never read or written, so no credentials are asked for; a
         * RemoteException can only come from the invocation itself.
         */
        public <T> T invokeWithAuth(InvocationWithAuth<T> invocation, CredentialStore<AuthenticationToken> tokenStore)
            throws RemoteException {
        
            // invoke without any authentication
            return invocation.invoke();
        }

        public void addNewUser(UserIdentity id,
            CredentialStore<AuthenticationToken> tokenStore, PasswordHandlerRemote passwordHandler) {
            
            // does nothing
        }

        public void changeCredentialsOfExistingUser(UserIdentity id,
            CredentialStore<AuthenticationToken> tokenStore, PasswordHandlerRemote passwordHandler) {
            
            // does nothing
        }

        public UserIdentity promptForIdentity(UserIdentity userHint) {
            // the hint is returned unchanged
            return userHint;
        }

        /**
         * The consumer type is fixed at MATLAB; setConsumerType below ignores its argument.
         */
        public ConsumerType getConsumerType() {
              return ConsumerType.MATLAB;
        }

        public void setConsumerType(ConsumerType consumerType) {
          // does nothing
        }
        
        
        /**
         * Always false, and the setter ignores its argument, so interactive authentication cannot
         * be switched on.
         */
        public boolean getInteractiveAuthentication() {
            return false;
        }
        public void setInteractiveAuthentication(boolean b) {
          // does nothing
        }
    }
}
