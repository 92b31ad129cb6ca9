/*
 * Authorises users without any password. Token checks only confirm that the stored token and the
 * presented credentials name the same user, and every token this module builds has an empty hash
 * and no digest algorithms. Stored users and admin users come back as plain credentials with an
 * empty password, and the store is never read. The remote module it hands out answers password
 * prompts itself with such empty tokens, remembered for the session. Identity prompts and
 * temporary-user-switch prompts still go to the interactive consumer.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.ChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SaltedChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;

import java.util.ArrayList;
import java.util.List;

public final class AuthorisationModuleWithWarningImpl extends AuthorisationModuleImpl
{
    /**
     * Created once in the constructor and handed unchanged to each remote module.
     */
    private final CredentialConsumerConfig fConsumerConfig;

    public AuthorisationModuleWithWarningImpl(final AuthorisationModuleConfig config)
        throws StorageInitException
    {
        super(config);
        
        fConsumerConfig = config.createCredentialConsumerConfig();
    }

    /**
     * No system user is required and no system credentials are verified, so this method and
     * verifiesSystemCredentials both return false.
     */
    @Override
    public boolean requiresSystemUser()
    {
        return false;
    }
    
    @Override
    public boolean verifiesSystemCredentials()
    {
        return false;
    }

    /**
     * Plain credentials are accepted with no check.
     */
    @Override
    protected void checkCredentials(final PlainCredentials credentials)
    { }

    /**
     * The password part of the presented credentials is never compared. Only the user identities
     * must match.
     */
    @Override
    protected void checkTokens(final SaltedChainedAuthenticationToken token,
                               final VerifyUserCredentials credentials)
    throws InvalidPasswordException
    {
        checkTokensHaveSameUser(token, credentials);
    }
    
    /**
     * Called with the stored token first and the presented credentials second. A match and a
     * mismatch are both recorded in metrics under the presented user's simple name.
     */
    private void checkTokensHaveSameUser(final NontransferableCredentials token1,
                                         final NontransferableCredentials token2)
    throws InvalidPasswordException
    {
        final UserIdentity userIdentity = token2.getUserIdentity();
        
        if(!token1.getUserIdentity().equals(userIdentity)) {
            JobManagerMetrics.recordAuthenticationFailure(userIdentity.getSimpleUsername());
            
            throw new InvalidPasswordException(token2.getUserIdentity());
        }
        else {
            JobManagerMetrics.recordAuthentication(userIdentity.getSimpleUsername());
        }
    }
    
    @Override
    protected SaltedChainedAuthenticationToken createDatabaseAuthenticationToken(final VerifyUserCredentials credentials)
    {
        // The presented password is ignored; the stored token depends only on the user identity.
        return createSaltedDummyToken(credentials.getUserIdentity());
    }

    @Override
    protected PlainCredentials createCredentialsWithCheck(final VerifyUserCredentials credentials)
    {
        // Returning null means no plain credentials are produced for any user.
        return null;
    }

    @Override
    protected ChainedAuthenticationToken createWorkerAuthenticationToken(final SaltedChainedAuthenticationToken token)
    {
        return createDummyToken(token.getUserIdentity());
    }
    
    @Override
    protected com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken createJavaWorkerAuthenticationToken(final SaltedChainedAuthenticationToken token)
    {
        return createDummyJavaToken(token.getUserIdentity());
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule()
    {
        return new RemoteAMWithWarningImpl(fConsumerConfig);
    }

    /**
     * An empty Erasable hash and a new, empty algorithm list on each call, so no list instance is
     * shared between tokens.
     */
    private static ChainedAuthenticationToken createDummyToken(final UserIdentity userIdentity)
    {
        final Erasable hash = new Erasable();
        final List<DatabaseDigestAlgorithm> emptyList = new ArrayList<DatabaseDigestAlgorithm>();
        return new ChainedAuthenticationToken(userIdentity, hash, emptyList);
    }

    private static SaltedChainedAuthenticationToken createSaltedDummyToken(final UserIdentity userIdentity)
    {
        // The salt is null, so a stored token carries no final chain salt.
        return new SaltedChainedAuthenticationToken(createDummyToken(userIdentity), null);
    }

    private static AuthenticationToken createDummyJavaToken(final UserIdentity userIdentity)
    {
        // Only the user identity is set on the token.
        return new AuthenticationToken(userIdentity);
    }
    
    @Override
    protected PlainCredentials retrieveUser(final UserIdentity userIdentity,
                                            final CredentialProviderLocal store)
    {
        // The store argument is not read; every user gets an empty password.
        return new PlainCredentials(userIdentity, new Erasable());
    }
    
    @Override
    protected PlainCredentials retrieveAdminUser(final UserIdentity userIdentity,
                                                 final CredentialProviderLocal store)
    {
        // Admin users are handled the same as ordinary users, with no signature check.
        return new PlainCredentials(userIdentity, new Erasable());
    }
    
    /**
     * Password, new-password and change-password prompts return results built from empty tokens
     * without asking the user or calling errorIfNotInteractive. They always attach
     * RememberChoice.SESSION.
     */
    private static class RemoteAMWithWarningImpl
        extends RemoteAuthorisationModuleImpl
    {
        private static final long serialVersionUID = 1295540230222976480L;
        
        /**
         * @param consumerConfig created for the matching AuthorisationModuleImpl
         */
        RemoteAMWithWarningImpl(CredentialConsumerConfig consumerConfig)
        {
            super(consumerConfig);
        }
        
        @Override
        public RemoteAMWithWarningImpl copy() 
        {
            // The copy shares the same consumer config reference.
            return new RemoteAMWithWarningImpl(getConsumerConfig());
        }
        
        @Override
        public CurrentTokenReturn promptForCurrentPassword(final UserIdentity userIdentity,
                                                           final Throwable previousException)
        {
            final AuthenticationToken token =
                AuthorisationModuleWithWarningImpl.createDummyJavaToken(userIdentity);
            // The first argument is null; only the token and the remember choice are filled.
            return new CurrentTokenReturn(null, token, RememberChoice.SESSION);
        }
        
        @Override
        public NewPasswordReturn promptForNewPassword(final UserIdentity userIdentity)
        {
            return promptForNewPassword(userIdentity, null);
        }
        
        @Override
        public NewPasswordReturn promptForNewPassword(final UserIdentity userIdentity,
                                                      final Throwable previousException)
        {
            // The credentials and the token both carry an empty password for the same user.
            final PlainCredentials credentials = new PlainCredentials(userIdentity, new Erasable());
            final AuthenticationToken token = 
                AuthorisationModuleWithWarningImpl.createDummyJavaToken(userIdentity);
            return new NewPasswordReturn(credentials, token, RememberChoice.SESSION);
        }
        
        @Override
        public ChangePasswordReturn promptForChangePassword(final UserIdentity userIdentity,
                                                            final UserIdentity newUserIdentity)
        {
            return promptForChangePassword(userIdentity, newUserIdentity, null);
        }
        
        @Override
        public ChangePasswordReturn promptForChangePassword(final UserIdentity userIdentity,
                                                            final UserIdentity newUserIdentity,
                                                            final Throwable previousException)
        {
            // The new token is built for newUserIdentity, while the new credentials and the
            // current token use userIdentity.
            final AuthenticationToken newToken =
                AuthorisationModuleWithWarningImpl.createDummyJavaToken(newUserIdentity);
            final PlainCredentials newCredentials = new PlainCredentials(userIdentity, new Erasable());
            final AuthenticationToken currentToken =
                AuthorisationModuleWithWarningImpl.createDummyJavaToken(userIdentity);
            return new ChangePasswordReturn(newToken, newCredentials, currentToken, RememberChoice.SESSION);
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity userIdentity)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
            // Unlike the password prompts above, this one requires an interactive session and asks
            // the consumer.
            errorIfNotInteractive(userIdentity);
            return getConsumer(userIdentity).promptForTemporaryUserSwitch(userIdentity);
        }

        @Override
        public UserIdentity promptForIdentity(final UserIdentity userIdentity)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
            errorIfNotInteractive(userIdentity);

            return getConsumer(userIdentity).promptForIdentity(userIdentity);
        }
        
        @Override
        public final CredentialStore<AuthenticationToken> createCredentialStore(final String userName)
        {
            // A new empty store on each call; the user name is not used.
            return new SingleUserCredentialStore<AuthenticationToken>();
        }
    }
}
