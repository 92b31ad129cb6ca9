/*
 * Like the password module, the server side relies on inherited AuthorisationModuleImpl behaviour,
 * and only the client side differs. Authentication prompts the user to accept a warning rather
 * than enter a password. Registering a new user asks for nothing: credentials are built from the
 * identity and a newly made Erasable, hashed into a token, sent through an exported store, and the
 * token is saved without a remember choice. Changing credentials is a no-op on the client.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumer;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;

import java.rmi.RemoteException;

/**
 * This implementation effectively allows any user to log in who does not already exist.
 */
public class AuthorisationModuleWithWarningImpl extends AuthorisationModuleImpl {

    public AuthorisationModuleWithWarningImpl(CryptoModule cryptoModule,
            TrustModule trustModule, CredentialStorage credentialStorage) {
        
        super(cryptoModule, trustModule, credentialStorage);
    }
    
    /**
     * A new client-side module is created on every call with the hasher from this module's
     * CryptoModule.
     */
    @Override public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        return new RemoteAMWithWarningImpl(getHasher());
    }
    
    private static class RemoteAMWithWarningImpl extends RemoteAuthorisationModuleImpl {

        public RemoteAMWithWarningImpl(CryptoModule.Hasher hasher) {
            super(hasher);
        }

        /**
         * The consumer's authorisation prompt takes the place of a password prompt; its exceptions
         * propagate unchanged.
         */
        @Override protected CurrentTokenReturn promptForUserAuthentication(
                CredentialConsumer consumer, UserIdentity id)
                throws NoCredentialsEnteredException, CredentialCreationException {
            
            // the user has to accept the warning message
            return consumer.promptForUserAuthorisation(id);
        }

        /**
         * Returns at once for a user the handler already knows, so existing users keep their
         * stored credentials.
         */
        public void addNewUser(UserIdentity id,
            CredentialStore<AuthenticationToken> tokenStore, PasswordHandlerRemote handler) 
            throws AuthorisationFailedException, RemoteException {
            
            // nothing to do for an existing user
            if (handler.userExists(id)) return;
            // The token is created before creds is erased in the finally block below, and is the
            // value stored once the handler call succeeds.
            PlainCredentials creds = new PlainCredentials(id, new Erasable());
            // create the token from the empty credentials
            AuthenticationToken token = creds.createAuthenticationToken(getHasher());

            // package up the credentials in a store for the server
            CredentialStore<PlainCredentials> passStore = new CredentialStore<>(
                    new PlainCredentials[]{creds});

            // Unexporting and erasing run even when the remote add fails, in which case no token
            // is stored.
            try {
                handler.addNewUser(id, passStore.getProxy());
            } finally {
                passStore.unexport();
                
                // forget password
                creds.erase();
            }
            
            // in warning mode we don't offer remember choice
            tokenStore.putCredentials(token);
        }

        /**
         * Returns without contacting the handler or changing tokenStore.
         */
        public void changeCredentialsOfExistingUser(UserIdentity id, 
            CredentialStore<AuthenticationToken> tokenStore, 
            PasswordHandlerRemote passwordHandler) {

            // does nothing
        }
    }
}
