/*
 * Authenticates users by password: a stored database token is built by running the user's
 * credentials through a chain of digests that ends in a salted final digest, and later logins are
 * verified by digesting again with that stored salt and comparing. When a password checker is
 * configured, system passwords are also checked against it; results are cached per user for a
 * configured interval, and a failure is remembered until credentialsUpdated stores a new time.
 * Worker credentials and worker tokens come from the stored token's hashed bytes, and admin
 * credentials must carry a valid signature. getRemoteAuthorisationModule gives clients a module
 * that drives interactive password prompts.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.CredentialsCheckerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.ChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialVerificationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SaltedChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AuthorisationModuleWithPasswordImpl
    extends AuthorisationModuleImpl
{
    /**
     * One key-pair signature module is shared by every instance; it is used only for its verifier
     * when admin credentials are checked.
     */
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();

    private final boolean fRequiresSystemUser;
    /**
     * Read in getWorkerCredentials to decide whether password credentials stay in the credentials
     * handed to workers.
     */
    private final boolean fIsRunAsUser;
    
    protected final CredentialConsumerConfig fConsumerConfig;
    private final CredentialsCheckerConfig fCheckerConfig;
    protected final CredentialStoreFactory fStoreFactory;
    
    private final int fFinalDigestSaltLength;
    private final DigestChainer fDigestChainer;
    /**
     * Digest algorithms in the order applied: the configured chain, then the database digest
     * algorithm last. For example, chain [A, B] with database algorithm C gives [A, B, C]. Worker
     * tokens carry this whole list.
     */
    private final List<DatabaseDigestAlgorithm> fDatabaseDigestAlgorithms;
    
    /**
     * May be null, depending on what the checker config creates. When it is null every password
     * check in this class is skipped and verifiesSystemCredentials reports false.
     */
    private final PasswordChecker fPasswordChecker;
    
    // Time of the last successful password check per user; negative after a failed check.
    private final Map<UserIdentity, Long> fLastPasswordCheckTime;
    
    /**
     * Create a AuthorisationModuleWithPassword from the supplied AuthorisationModuleConfig.
     * 
     * @param config
     * @throws StorageInitException
     */
    public AuthorisationModuleWithPasswordImpl(AuthorisationModuleConfig config)
    throws StorageInitException
    {
        super(config);
        
        // A concurrent map, because checkCredentials and credentialsUpdated read and write
        // per-user entries; this class only gets and puts entries and never removes them.
        fLastPasswordCheckTime = new ConcurrentHashMap<UserIdentity, Long>();
        

        fRequiresSystemUser = config.requiresSystemUser();
        fIsRunAsUser = SecurityModuleProvider.isRunAsUser(config.getSecurityLevel());
        fConsumerConfig = config.createCredentialConsumerConfig();
        fCheckerConfig = config.getCredentialsCheckerConfig();
        fStoreFactory = config.createCredentialStoreFactory();
        
        // The chain is copied into a new list, so appending the final database algorithm leaves
        // the list returned by the config unchanged.
        fDatabaseDigestAlgorithms = new ArrayList<DatabaseDigestAlgorithm>(config.getDigestChain());
        fDatabaseDigestAlgorithms.add(config.getDatabaseDigestAlgorithm());
        
        fFinalDigestSaltLength = config.getDatabaseDigestSaltLength();
        
        // One DatabaseDigest is created per algorithm in the same order, so the two lists given to
        // DigestChainer line up position by position.
        final List<DatabaseDigest> databaseDigests = fDatabaseDigestAlgorithms.stream()
            .map(DatabaseDigestAlgorithm::createDatabaseDigest)
            .collect(Collectors.toList());
        
        
        fDigestChainer = new DigestChainer(fDatabaseDigestAlgorithms, databaseDigests, new DigestCache());
                
        fPasswordChecker =  fCheckerConfig.createPasswordChecker();
    }
    
    /**
     * @return true if a System username credential is required
     */
    @Override
    public boolean requiresSystemUser()
    {
        return fRequiresSystemUser;
    }
    

    /**
     * @return true if this AuthorisationModule can check the users system credential
     */
    @Override
    public boolean verifiesSystemCredentials()
    {
        // True exactly when a password checker was created. The same flag is passed into
        // InvalidPasswordException when a token comparison in checkTokens fails.
        return fPasswordChecker != null;
    }

    @Override
    protected void checkCredentials(final PlainCredentials credentials)
    throws InvalidPasswordException
    {
        // Without a checker, any plain credentials pass this method with no check at all.
        if(fPasswordChecker != null) {
            final UserIdentity userIdentity = credentials.getUserIdentity();
            
            final Long lastCheckTime = fLastPasswordCheckTime.get(userIdentity);
             
            // A failed check is remembered and rejects further attempts until
            // the credentials are updated
            if(lastCheckTime != null && lastCheckTime < 0) {
                throw new InvalidPasswordException(userIdentity, true, true);
            }
            else if(lastCheckTime == null ||
                    System.currentTimeMillis() - lastCheckTime > fCheckerConfig.getTimeBetweenPasswordChecksMillis()) {
                try {
                    fPasswordChecker.checkPassword(userIdentity, credentials.getPassword());
                    // The time is stamped only after a success, so calls within the interval skip
                    // the checker.
                    fLastPasswordCheckTime.put(userIdentity, System.currentTimeMillis());
                } catch (InvalidPasswordException e) {
                    // Storing -1 makes later calls throw at the first branch without reaching the
                    // checker. This lasts until credentialsUpdated stores a positive time.
                    fLastPasswordCheckTime.put(userIdentity, -1L);
                    throw e;
                }
            }
        }
    }
    

    @Override
    protected void checkTokens(final SaltedChainedAuthenticationToken token,
                               final VerifyUserCredentials credentials)
    throws InvalidPasswordException
    {
       

        // A plain AuthenticationToken equal to the worker token is accepted as is;
        // otherwise the credentials are digested with the stored salt and compared.
        
        if(!(credentials instanceof AuthenticationToken) ||
           !credentials.equals(createJavaWorkerAuthenticationToken(token))) {

            // Only this digest path records metrics; credentials accepted through the worker-token
            // shortcut above record nothing.
            final UserIdentity userIdentity = credentials.getUserIdentity();
            
            // The stored token's final salt is reused, so a correct password digests to the same
            // bytes it produced when createDatabaseAuthenticationToken built the stored token.
            final SaltedChainedAuthenticationToken digestedToken = credentials.digest(fDigestChainer, 
                                                                                      token.getFinalChainSalt());
            
            // A null digest result is treated the same as a mismatch.
            if(digestedToken != null &&
               token.equals(digestedToken)) {
                

                JobManagerMetrics.recordAuthentication(userIdentity.getSimpleUsername());
            }
            else {
                JobManagerMetrics.recordAuthenticationFailure(userIdentity.getSimpleUsername());
                
                // Unlike the remembered-failure case in checkCredentials, the third argument here
                // is false.
                throw new InvalidPasswordException(userIdentity, verifiesSystemCredentials(), false);
            }
        }
    }
    

    @Override
    public final UserCredentials getWorkerCredentials(final UserIdentity userIdentity, 
                                                      final boolean tailorToWorker)
    throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException
    {
        // Starts from what the superclass builds, then strips password-role credentials unless the
        // security level is a run-as-user level.
        final UserCredentials credentials = super.getWorkerCredentials(userIdentity, tailorToWorker);
        
        if(!fIsRunAsUser) {
            credentials.removeCredentialsForRole(CredentialRole.PASSWORD);
        }
        
        return credentials; 
    }
    
    @Override
    protected SaltedChainedAuthenticationToken createDatabaseAuthenticationToken(final VerifyUserCredentials credentials)
    {
        // A new salt of the configured length is made for every stored token, so the same password
        // gives different stored tokens. checkTokens reads the salt back from the stored token.
        final byte[] finalSalt = CryptoModuleHelper.INSTANCE.createSalt(fFinalDigestSaltLength);
        final SaltedChainedAuthenticationToken token = credentials.digest(fDigestChainer, finalSalt);
        
        // The assert fires only when assertions are enabled; otherwise a null token is returned to
        // the caller.
        assert token != null : "Failed to create database authentication token from user provided token";
        
        return token;
    }
    
    @Override
    protected PlainCredentials createCredentialsWithCheck(final VerifyUserCredentials credentials)
    throws InvalidPasswordException
    {
        // Only the system-user configuration builds plain credentials. Otherwise null is returned
        // and no password is checked.
        if(fRequiresSystemUser) {
            
            // Precondition: in this configuration the credentials must be RunAsUserCredentials, or
            // the cast throws ClassCastException.
            final RunAsUserCredentials userCredentials = (RunAsUserCredentials) credentials;
            
            final Erasable password = userCredentials.getPassword();
            assert password != null : "User system password not provided";
            
            // This check runs on every call, not through the timed cache in checkCredentials. A
            // failure here throws without touching fLastPasswordCheckTime.
            if(fPasswordChecker != null) {
                fPasswordChecker.checkPassword(credentials.getUserIdentity(), password);
            }
            
            return new PlainCredentials(credentials.getUserIdentity(), password);
        }

        return null;
    }


    
    @Override
    protected ChainedAuthenticationToken createWorkerAuthenticationToken(final SaltedChainedAuthenticationToken token)
    {
        // The worker token keeps the stored hashed bytes and the full algorithm list but drops the
        // final salt.
        return new ChainedAuthenticationToken(token.getUserIdentity(),
                                              token.getHashedBytes(),
                                              fDatabaseDigestAlgorithms);
    }
    
    
    @Override()
    protected com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken createJavaWorkerAuthenticationToken(final SaltedChainedAuthenticationToken token)
    {
        // The same hashed bytes, tagged with DigestAlgorithm.SHA1. checkTokens compares presented
        // AuthenticationToken credentials against this value before trying the digest path.
        return new AuthenticationToken(token.getUserIdentity(), token.getHashedBytes(), DigestAlgorithm.SHA1);
    }
    
    @Override
    protected NontransferableCredentials retrieveAdminUser(
            final UserIdentity userIdentity,
            final CredentialProviderLocal store)
        throws AuthorisationFailedException
    {
        // The user is retrieved as for ordinary users. The signature check then throws before any
        // credentials are returned if they fail it.
        final NontransferableCredentials credentials = retrieveUser(userIdentity, store);

        checkSignedPlainCredentials(credentials);
        
        return credentials;
    }

    /**
     * Credentials that are not SignedPlainCredentials are rejected. For signed ones, a
     * ClassNotFoundException or IOException raised while checking the signature is wrapped in a
     * CredentialVerificationException subclass carrying the user identity.
     */
    private static void checkSignedPlainCredentials(final NontransferableCredentials credentials)
        throws CredentialVerificationException
    {
        if(credentials instanceof SignedPlainCredentials) {
            // Check the credential signature against our known public key.
            final SignedPlainCredentials signedCredentials = (SignedPlainCredentials) credentials;
            
            try {
                signedCredentials.checkSignature(SignatureModuleKeyPairImpl.readPublicKeyFromProperties(),
                                                 SIGNATURE_MODULE.getVerifier());
            }
            catch (ClassNotFoundException e) {
                throw new DeserializeClassNotFoundException(credentials.getUserIdentity(), e);
            }
            catch (IOException e) {
                throw new DeserializeIOException(credentials.getUserIdentity(), e);
            }
        }
        else {
            throw new NonSignedPlainCredentialsException(credentials.getUserIdentity());
        }
    }
    

    @Override
    protected void credentialsUpdated(final UserIdentity userIdentity)
    {
        if(fPasswordChecker != null) {
            // Storing the current time clears a remembered failure and starts a fresh interval. As
            // a result, the new password is not sent to the checker by checkCredentials until that
            // interval has passed.
            fLastPasswordCheckTime.put(userIdentity, System.currentTimeMillis());
        }
        
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule()
    {
        final CredentialConsumerConfig consumerConfig;
                
        // when system credentials are required, limit the client to 3 password attempts
        if(fConsumerConfig.requiresSystemUser()) {
            // Every other setting is copied unchanged; only the attempt count is replaced.
            consumerConfig = new CredentialConsumerConfig(fConsumerConfig.getHasher(),
                                                          fConsumerConfig.getAllowClientPasswordCache(),
                                                          3,
                                                          fConsumerConfig.requiresSystemUser(),
                                                          fConsumerConfig.verifiesSystemCredentials(),
                                                          fConsumerConfig.getJobManagerName(),
                                                          fConsumerConfig.getJobManagerHostname(),
                                                          fConsumerConfig.getAdminUserIdentity());        
        }
        else {
            // When no system user is required, the module's own config is handed over as is.
            consumerConfig = fConsumerConfig;
        }
        return new RemoteAMWithPasswordImpl(consumerConfig, fStoreFactory);    
    }

    /**
     * Holds a consumer config and the store factory. Each prompt first calls errorIfNotInteractive
     * and then delegates to the consumer for that user. The overloads without a Throwable pass
     * null.
     */
    protected static class RemoteAMWithPasswordImpl
        extends RemoteAuthorisationModuleImpl
    {
        private static final long serialVersionUID = -2085164124220683458L;
        /**
         * The same factory instance as the owning module; both createCredentialStore and copy
         * reuse it.
         */
        private final CredentialStoreFactory fStoreFactory;

        
        protected RemoteAMWithPasswordImpl(final CredentialConsumerConfig consumerConfig, final CredentialStoreFactory storeFactory)
        {
            super(consumerConfig);
            fStoreFactory = storeFactory;
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(final UserIdentity userIdentity,
                                                           final Throwable t)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
            errorIfNotInteractive(userIdentity);
            return getConsumer(userIdentity).promptForCurrentPassword(userIdentity, t);

        }
        

        @Override
        public NewPasswordReturn promptForNewPassword(final UserIdentity userIdentity)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
            return promptForNewPassword(userIdentity, null);
        }
        
        @Override
        public NewPasswordReturn promptForNewPassword(final UserIdentity userIdentity,
                                                      final Throwable t)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
            errorIfNotInteractive(userIdentity);
            return getConsumer(userIdentity).promptForNewPassword(userIdentity, t);
        }

        @Override
        public ChangePasswordReturn promptForChangePassword(final UserIdentity userIdentity,
                                                            final UserIdentity newUserIdentity)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
            return promptForChangePassword(userIdentity, newUserIdentity, null);
        }
        
        @Override
        public ChangePasswordReturn promptForChangePassword(final UserIdentity userIdentity,
                                                            final UserIdentity newUserIdentity,
                                                            final Throwable t)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
            errorIfNotInteractive(userIdentity);
            return getConsumer(userIdentity).promptForChangePassword(userIdentity, newUserIdentity, t);
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(final UserIdentity userIdentity)
            throws DialogUnavailableException, NoCredentialsEnteredException,
                   PasswordPromptDisabledException
        {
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
            return fStoreFactory.createCredentialStore(userName);
        }
        
        @Override
        public RemoteAMWithPasswordImpl copy() 
        {
            // The copy shares the same consumer config and store factory references rather than
            // duplicating them.
            return new RemoteAMWithPasswordImpl(getConsumerConfig(), fStoreFactory);
        }
    }
    
    /**
     * Each of the three exception classes below creates one message ID with the instance and
     * returns it for both the plain and the localized message.
     */
    @SuppressWarnings("serial")
    private static final class DeserializeClassNotFoundException extends CredentialVerificationException
    {
        /** The filled message */
        private final BaseMsgID fBaseMsgID = new mjs.DeserializeClassNotFound();
        
        /** @param userIdentity the userIdentity that require verifying */
        private DeserializeClassNotFoundException(final UserIdentity userIdentity, final Throwable cause) 
        {
            super(userIdentity, cause);
        }

        /** {@inheritDoc} */
        @Override
        protected BaseMsgID getFilledMessage() 
        {
            return fBaseMsgID;
        }

        /** {@inheritDoc} */
        @Override
        protected BaseMsgID getFilledLocalizedMessage() 
        {
            return fBaseMsgID;
        }            
    }
    
    /**
     * Wraps an IOException raised while checking an admin credential signature.
     */
    @SuppressWarnings("serial")
    private static final class DeserializeIOException extends CredentialVerificationException
    {
        /** The filled message */
        private final BaseMsgID fBaseMsgID = new mjs.DeserializeIO();
        
        /** @param userIdentity the userIdentity that require verifying */
        private DeserializeIOException(final UserIdentity userIdentity, final Throwable cause) 
        {
            super(userIdentity, cause);
        }

        /** {@inheritDoc} */
        @Override
        protected BaseMsgID getFilledMessage() 
        {
            return fBaseMsgID;
        }

        /** {@inheritDoc} */
        @Override
        protected BaseMsgID getFilledLocalizedMessage() 
        {
            return fBaseMsgID;
        }            
    }
    
    /**
     * Thrown for admin credentials that are not SignedPlainCredentials; it carries no cause.
     */
    @SuppressWarnings("serial")
    private static final class NonSignedPlainCredentialsException extends CredentialVerificationException
    {
        /** The filled message */
        private final BaseMsgID fBaseMsgID = new mjs.NonSignedPlainCredentials();
        
        /** @param userIdentity the userIdentity that require verifying */
        private NonSignedPlainCredentialsException(final UserIdentity userIdentity) 
        {
            super(userIdentity);
        }

        /** {@inheritDoc} */
        @Override
        protected BaseMsgID getFilledMessage() 
        {
            return fBaseMsgID;
        }

        /** {@inheritDoc} */
        @Override
        protected BaseMsgID getFilledLocalizedMessage() 
        {
            return fBaseMsgID;
        }            
    }
}
