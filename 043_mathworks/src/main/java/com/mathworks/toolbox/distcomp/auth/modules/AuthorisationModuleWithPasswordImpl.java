/*
 * Server side relies entirely on the inherited AuthorisationModuleImpl behaviour, which checks
 * entered credentials against stored tokens; this class only adds the client-side remote module.
 * That remote module prompts the user through a credential consumer, ships new or current
 * credentials to the server's PasswordHandlerRemote through exported CredentialStore proxies, and
 * on success puts the resulting token into the caller's token store. Each exported store is
 * unexported and the plain password erased in a finally block, so this cleanup also runs when the
 * remote call fails.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ConsumerCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumer;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;

import java.rmi.RemoteException;

/**
 * This implementation requires the correct username and password
 * for all operations.
 */
public class AuthorisationModuleWithPasswordImpl extends AuthorisationModuleImpl {

    public AuthorisationModuleWithPasswordImpl(CryptoModule cryptoModule,
            TrustModule trustModule, CredentialStorage credentialStorage) {
        
        super(cryptoModule, trustModule, credentialStorage);
    }
    
    /**
     * Passes the hasher from this module's CryptoModule to the client-side module it creates; a
     * new instance is made on every call.
     */
    @Override public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        return new RemoteAMWithPasswordImpl(getHasher());
    }
    
    private static class RemoteAMWithPasswordImpl extends RemoteAuthorisationModuleImpl {

        public RemoteAMWithPasswordImpl(CryptoModule.Hasher hasher) {
            super(hasher);
        }

        /**
         * Supplies the superclass hook with a prompt for the current password;
         * NoCredentialsEnteredException and CredentialCreationException propagate to the caller.
         */
        @Override protected CurrentTokenReturn promptForUserAuthentication(
            CredentialConsumer consumer, UserIdentity id)
                throws NoCredentialsEnteredException, CredentialCreationException {
            
            // ask the user for their password
            return consumer.promptForCurrentPassword(id);
        }

        public void addNewUser(UserIdentity id,
            CredentialStore<AuthenticationToken> tokenStore,
            PasswordHandlerRemote handler) throws AuthorisationFailedException, RemoteException {
            
            // nothing to do for an existing user
            if (handler.userExists(id)) return;
            NewPasswordReturn npr;
            try {
                // A consumer that cannot be created is reported as DialogUnavailableException,
                // keeping the original exception as its cause.
                npr = getConsumer().promptForNewPassword(id);
            } catch (ConsumerCreationException e) {
                throw new DialogUnavailableException(id, e);
            }
            // pack up password to give to the server
            CredentialStore<PlainCredentials> passStore = new CredentialStore<>(
                    new PlainCredentials[]{npr.getNewCredentials()});
            // only the new password is provided; no old password required
            try {
                // The handler receives only a proxy to the store, so the store has to stay
                // exported until this call returns and is unexported just after.
                handler.addNewUser(id, passStore.getProxy());
            } finally {
                // If handler.addNewUser throws, the finally block still unexports and erases, and
                // the token is never put into tokenStore.
                passStore.unexport();
                
                // forget password
                npr.getNewCredentials().erase();
            }
            
            // return token and remember choice
            tokenStore.putCredentials(npr.getNewToken(), npr.getRememberChoice()); 
        }

        public void changeCredentialsOfExistingUser(UserIdentity id,
            CredentialStore<AuthenticationToken> tokenStore,
            PasswordHandlerRemote handler) throws AuthorisationFailedException, RemoteException {
            
            // An unknown user fails here, before any dialog is shown.
            if (!handler.userExists(id)) throw new UnknownUserException(id);
            ChangePasswordReturn cpr;
            try {
                cpr = getConsumer().promptForChangePassword(id);
            } catch (ConsumerCreationException e) {
                throw new DialogUnavailableException(id, e);
            }
            // pack up the current token to give to the server
            CredentialStore<AuthenticationToken> oldStore = new CredentialStore<>(
                    new AuthenticationToken[]{cpr.getCurrentToken()});
            // pack up the new password to give to the server
            CredentialStore<PlainCredentials> passStore = new CredentialStore<>(
                    new PlainCredentials[]{cpr.getNewCredentials()});
            // must present the old credentials, as well as the new ones
            try {
                // The handler gets two proxies: one holding the current token and one holding the
                // new password.
                handler.changeCredentialsOfExistingUser(id, oldStore.getProxy(), passStore.getProxy());
            } finally {
                // Both stores are unexported before the new password is erased; as in addNewUser,
                // tokenStore is updated only after the handler call returns normally.
                oldStore.unexport();
                passStore.unexport();
                
                // forget password
                cpr.getNewCredentials().erase();
            }
            
            // return token and remember choice
            tokenStore.putCredentials(cpr.getNewToken(), cpr.getRememberChoice());
        }
    }
}
