/*
 * Provides an authorisation module whose remote module answers current-password and new-password
 * requests by itself. It builds PlainCredentials for the user from a new Erasable, hashes them
 * into a token with a TrivialHasher, and asks for the token to be remembered for the session.
 * Change-password requests return null, while temporary user switches and identity prompts go to
 * the consumer chosen for the user. Credential stores are always a new SingleUserCredentialStore,
 * whatever the machine name, and the outer module keeps only the consumer config, which it passes
 * to each remote module it creates.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;

/**
 * <code>AuthorisationModuleWithWarningImpl</code> is an {@link
 * AuthorisationModuleImpl} whose remote module answers password prompts
 * with empty credentials instead of asking the user.
 */
public final class AuthorisationModuleWithWarningImpl extends AuthorisationModuleImpl 
{
    /**
     * The only state of the outer module; it is read once at construction.
     */
    private final CredentialConsumerConfig fConsumerConfig;

    public AuthorisationModuleWithWarningImpl( AuthorisationModuleConfig config ) 
        throws StorageInitException 
    {
        super( config );
        fConsumerConfig = config.createCredentialConsumerConfig();
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        // Each call returns a new remote module that holds the same consumer config.
        return new RemoteAMWithWarningImpl( fConsumerConfig );
    }

    private static class RemoteAMWithWarningImpl extends RemoteAuthorisationModuleImpl {
        /**
         * A fixed serialVersionUID keeps the serialized form's version ID from being computed from
         * the class shape.
         */
        private static final long serialVersionUID = 1295540230222976480L;

        public RemoteAMWithWarningImpl( CredentialConsumerConfig config ) {
            super( config );
        }
        
        @Override
        public RemoteAMWithWarningImpl copy() {
            // The consumer config is this class's only state, so the copy is equivalent to the
            // original.
            return new RemoteAMWithWarningImpl( getConsumerConfig() );
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(
            UserIdentity user,Throwable exceptionCause )
        {
            // No dialog is shown here; the credential is built directly from the given identity
            // and a new Erasable, and exceptionCause is not used.
            PlainCredentials credential = 
                new PlainCredentials( user, new Erasable() );
            AuthenticationToken token = 
                credential.createAuthenticationToken( new TrivialHasher() );
            // The token is remembered for the session; promptForNewPassword builds its token by
            // the same steps.
            return new CurrentTokenReturn( token, RememberChoice.SESSION );
        }

        @Override
        public NewPasswordReturn promptForNewPassword( UserIdentity user ) {
            PlainCredentials credential =
                new PlainCredentials( user, new Erasable() );
            AuthenticationToken token =
                credential.createAuthenticationToken( new TrivialHasher() );
            // Unlike the current-password case, the credential is returned along with the token.
            return new NewPasswordReturn(
                credential, token, RememberChoice.SESSION );
        }

        @Override
        public ChangePasswordReturn promptForChangePassword( 
            UserIdentity user, UserIdentity target ) 
        {
            // No change-password result is produced; callers receive null.
            return null;
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch( UserIdentity adminUser ) 
            throws DialogUnavailableException, NoCredentialsEnteredException 
        {
            // Unlike the password prompts above, these two still go through the consumer, so they
            // can throw DialogUnavailableException or NoCredentialsEnteredException.
            return getConsumer( adminUser ).promptForTemporaryUserSwitch( adminUser );
        }

        @Override
        public UserIdentity promptForIdentity( UserIdentity user ) 
            throws DialogUnavailableException, NoCredentialsEnteredException 
        {
            return getConsumer( user ).promptForIdentity( user );
        }

        @Override
        public final CredentialStore<AuthenticationToken> createCredentialStore(
            String machineName )
        {
            // The machine name is ignored and a new store is created on every call; final keeps
            // subclasses from changing this.
            return new SingleUserCredentialStore<AuthenticationToken>();
        }
    }
}
