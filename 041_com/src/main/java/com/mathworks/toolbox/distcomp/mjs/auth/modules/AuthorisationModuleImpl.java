package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.auth.AllowedUserList;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidAdminPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidUserException;
import com.mathworks.toolbox.distcomp.mjs.auth.NoAuthorisedUserFoundException;
import com.mathworks.toolbox.distcomp.mjs.auth.NotAdminUserException;
import com.mathworks.toolbox.distcomp.mjs.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.mjs.auth.UserCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.ChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedUserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SaltedChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageErrorCode;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Basic {@link AuthorisationModule} implementation.
 * 
 * Abstracts the storage of credentials in a database away from implementations dealing in a
 * particular authentication technology / credential.
 *
 */
abstract class AuthorisationModuleImpl implements AuthorisationModule {
    /** Stored user credentials have no salt. */
    private static final byte[] SALT = new byte[0];
    /** Whether plain, user-supplied credentials may be stored encrypted in the credentials table. */
    private static final boolean STORE_ENCRYPTED = true;

    /** Crypto module provider used for transferring passwords over the network. */
    private final CryptoModuleProvider fTransferCryptoModule;
    /** Crypto module used for storing passwords in the database. */
    private CryptoModule fStorageCryptoModule;

    private final CredentialStorage fCredentialStorage;

    private final UserIdentity fAdminUserIdentity;
    private final AllowedUserList fAllowedUsers;

    /** Cache of the last {@link UserIdentity} with successfully verified credentials. */
    private UserIdentity fCachedUser;
    /** Cache of the {@link CredentialProviderLocal} used to verify {@link #fCachedUser}'s credentials. */
    private CredentialProviderLocal fCachedProvider;
    
    /**
     * The constructor creates the storage from the configured factory, so a failure there surfaces
     * as StorageInitException and no module is built.
     */
    AuthorisationModuleImpl(AuthorisationModuleConfig config) throws StorageInitException {
        fTransferCryptoModule = config.getTransferCryptoModule();
        fStorageCryptoModule = config.getStorageCryptoModule();
        fCredentialStorage = config.getStorageFactory().createCredentialStorage();
        fAdminUserIdentity = config.getAdminUserIdentity();
        fAllowedUsers = config.getAllowedUsers();
    }
    
    @Override
    public List<String> getAllUsers() throws CredentialStorageException {
        return fCredentialStorage.getAllUsers();
    }
    
    /**
     * Adds the admin identity to the caller's list, which must therefore be mutable. The admin is
     * tried last, after the user and every other identity already in the list.
     */
    @Override
    public void checkCredentials(
            UserIdentity user, List<UserIdentity> otherUsers,
            CredentialProviderLocal provider
    ) throws AuthorisationFailedException, CredentialStorageException {
        // We need to be able to log in from other sessions as the admin user.
        otherUsers.add(fAdminUserIdentity);
        checkCredentialsOfUserAndAuthorisedUsers(user, otherUsers, provider);
    }

    /**
     * NoCredentialsException becomes NotAdminUserException and InvalidPasswordException becomes
     * InvalidAdminPasswordException. Other authorisation failures and storage errors propagate
     * unchanged.
     */
    @Override
    public void checkCredentialsAdminOnly(CredentialProviderLocal provider) 
            throws AuthorisationFailedException, CredentialStorageException {
        try {
            checkUserCredentials(fAdminUserIdentity, provider);
        } catch (NoCredentialsException e) {
            throw new NotAdminUserException(fAdminUserIdentity, e);
        } catch (InvalidPasswordException e) {
            throw new InvalidAdminPasswordException(fAdminUserIdentity, e);
        }
        
    }

    @Override
    public void checkCredentialsUserOnly(
            UserIdentity user,
            CredentialProviderLocal provider
    ) throws AuthorisationFailedException, CredentialStorageException {
        checkCredentialsOfUserAndAuthorisedUsers(user, Collections.<UserIdentity>emptyList(), provider);
    }

    /**
     * The user is tried first, then the others in list order, and the first success returns. Each
     * failure is recorded against its identity, so the thrown exception lists why every candidate
     * was rejected. Storage errors are not caught and end the search at once.
     */
    private void checkCredentialsOfUserAndAuthorisedUsers(
            UserIdentity user, List<UserIdentity> otherUsers,
            CredentialProviderLocal provider
    ) throws NoAuthorisedUserFoundException, CredentialStorageException {
        try {
            checkUserCredentials(user, provider);
            return;
        } catch (AuthorisationFailedException e) {
            final NoAuthorisedUserFoundException nauf =
                new NoAuthorisedUserFoundException(user);
            nauf.put(user, e);
            
            final Iterator<UserIdentity> otherIterator = otherUsers.iterator();
            while (otherIterator.hasNext()) {
                final UserIdentity other = otherIterator.next();
                try {
                    checkUserCredentials(other, provider);
                    return;
                } catch (AuthorisationFailedException otherExcn) {
                    nauf.put(other, otherExcn);
                }
            }
            
            throw nauf;
        }
    }
    
    /**
     * The order matters. The stored token is fetched first, so an unknown user is reported as
     * UnknownUserException before the provider is asked for credentials. The stored credentials
     * are validated before the tokens are compared, and success is cached only after both pass.
     */
    private void checkUserCredentials(UserIdentity userIdentity, CredentialProviderLocal provider) 
            throws AuthorisationFailedException, CredentialStorageException {
        if (!cachedSuccess(userIdentity, provider)) {
            final SaltedChainedAuthenticationToken userToken;
            try {
                userToken = retrieveUserAuthenticationToken(userIdentity);
            } catch (CredentialsNotFoundException e) {
                throw new UnknownUserException(userIdentity, e);
            }
            
            // The provider must supply VerifyUserCredentials; any other type fails this cast.
            final VerifyUserCredentials credentials =
                (VerifyUserCredentials) provider.getCredentials(userIdentity, fTransferCryptoModule);
            validateUser(userIdentity);
            checkTokens(userToken, credentials);
            cacheSuccess(userIdentity, provider);
        }
    }

    /**
     * The stored PASSWORD credentials are decrypted and handed to the subclass check. When none
     * are stored, credentials with an empty password are checked instead. The decrypted copy is
     * erased whether or not the check passes.
     */
    private void validateUser(final UserIdentity userIdentity) throws CredentialStorageException,
                                                               CredentialCreationException,
                                                               InvalidUserException {
        try {
            PlainCredentials savedCredentials = null;
            try {
                savedCredentials = (PlainCredentials) fCredentialStorage
                        .getCredentials(userIdentity, CredentialRole.PASSWORD)
                        .unpack(SALT, fStorageCryptoModule.getDecryptor());
                checkCredentials(savedCredentials);
            } catch (CredentialsNotFoundException e) {
                checkCredentials(new PlainCredentials(userIdentity, new Erasable()));
            } catch (CryptoException e) {
                // Decryption failures are reported as a storage error, not an authorisation
                // failure.
                throw new CredentialDecryptionException(e);
            } finally {
                if (savedCredentials != null) {
                    savedCredentials.erase();
                }
            }
        } catch (InvalidPasswordException e) {
            // A failed check on stored credentials means the stored user is invalid, not that the
            // supplied password was wrong.
            throw new InvalidUserException(userIdentity, e);
        }
    }

    /**
     * Perform a check on the credentials stored in the database.
     * If the user has no stored password, credentials with an empty
     * password are passed in.
     * @param savedCredentials The credentials from the database
     * @throws InvalidPasswordException if the credentials are not valid.
     */
    protected abstract void checkCredentials(PlainCredentials savedCredentials) 
            throws InvalidPasswordException;

    /**
     * Check the credentials supplied by the user against the authentication
     * token stored in the database.
     * @param passwordFromDatabase The authentication token stored in the database.
     * @param userPasswordChain The credentials supplied by the user.
     * @throws InvalidPasswordException if the credentials supplied by the user do not match
     * those from the database.
     */
    protected abstract void checkTokens(SaltedChainedAuthenticationToken passwordFromDatabase,
            VerifyUserCredentials userPasswordChain) 
                    throws InvalidPasswordException;

    /**
     * Loads every stored role and decrypts them. Then exactly one worker token is moved into the
     * AUTH_TOKEN slot, replacing the user's own token: the worker token when useWorkerToken is
     * set, the Java worker token otherwise. Both worker roles are removed, so only the chosen
     * token is returned.
     */
    @Override
    public UserCredentials getWorkerCredentials(UserIdentity userIdentity, boolean useWorkerToken) 
            throws CredentialCreationException, CredentialStorageException, 
                   CredentialsNotFoundException {
        final Map credentialMap = 
            fCredentialStorage.getAllCredentials(userIdentity);
        final EncryptedUserCredentials availableCredentials =
            new EncryptedUserCredentials(userIdentity, credentialMap);
        final UserCredentials workerCredentials;
        try {
            workerCredentials = 
                availableCredentials.unpack(SALT, fStorageCryptoModule.getDecryptor());
        } catch (CryptoException e) {
            throw new CredentialDecryptionException(e);
        }
        
        if (useWorkerToken) {
            workerCredentials.putCredentialsForRole(CredentialRole.AUTH_TOKEN,
                workerCredentials.getCredentialsForRole(CredentialRole.WORKER_AUTH_TOKEN));
            workerCredentials.removeCredentialsForRole(CredentialRole.WORKER_AUTH_TOKEN);
            workerCredentials.removeCredentialsForRole(CredentialRole.JAVA_WORKER_AUTH_TOKEN);
        } else {
            workerCredentials.putCredentialsForRole(CredentialRole.AUTH_TOKEN,
                workerCredentials.getCredentialsForRole(CredentialRole.JAVA_WORKER_AUTH_TOKEN));
            workerCredentials.removeCredentialsForRole(CredentialRole.WORKER_AUTH_TOKEN);
            workerCredentials.removeCredentialsForRole(CredentialRole.JAVA_WORKER_AUTH_TOKEN);
        }
        return workerCredentials;
    }

    /**
     * A user exists only if an AUTH_TOKEN is stored. Other roles alone do not count.
     */
    @Override
    public boolean userExists(UserIdentity userIdentity) throws CredentialStorageException {
        try {
            fCredentialStorage.getCredentials(userIdentity, CredentialRole.AUTH_TOKEN);
            return true;
        } catch (CredentialsNotFoundException e) {
            return false;
        }
    }
    
    @Override
    public boolean userExistsAndIsValid(UserIdentity userIdentity) 
            throws CredentialStorageException, CredentialCreationException {
        // The short-circuit means validation only runs for users that exist.
        return userExists(userIdentity) && isValid(userIdentity);
    }

    /**
     * Check whether the user's stored credentials are valid.
     * @param userIdentity The user to check.
     * @return Whether the user is valid.
     */
    private boolean isValid(UserIdentity userIdentity) 
            throws CredentialStorageException, CredentialCreationException {
        // Only InvalidUserException maps to false. Storage and decryption errors propagate to the
        // caller.
        try {
            validateUser(userIdentity);
            return true;
        } catch (InvalidUserException e) {
            return false;
        }
    }

    /**
     * If the user already exists, their credentials are refreshed from the provider only when this
     * module verifies system credentials and the stored ones no longer validate. Otherwise the
     * stored ones are kept. A new user is stored only if they are not the admin and are on the
     * allowed list.
     */
    @Override
    public final void addNewUser(UserIdentity userIdentity, CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {
        if (userExists(userIdentity)) {
            if (verifiesSystemCredentials()) {
                if (!isValid(userIdentity)) {
                    changeCredentialsInDatabase(retrieveUser(userIdentity, provider));
                }
            }
            // Otherwise this user has been previously authorised, use the existing credentials.
            return;
        }
        
        // The administrator is never added here; other users must be on the allowed list.
        if (!fAdminUserIdentity.equals(userIdentity) && fAllowedUsers.isUserAllowed(userIdentity)) {
            addUserToDatabase(retrieveUser(userIdentity, provider));
            return;
        }

        // The rejected registration is recorded before the exception is thrown.
        JobManagerMetrics.recordUnauthorizedUserRegistration(userIdentity.getSimpleUsername());
        throw new UserCreationException(userIdentity);
    }
    
    /**
     * Retrieve the user's credentials.
     * 
     * Allows for modifications of who the user is authorised to be by subclasses.
     * @param userIdentity The user's identity.
     * @param provider The credential provider to retrieve the user's credentials with.
     * @return The user's credentials as known to the provider.
     * @throws CredentialTransferException If there is an unexpected problem retrieving the credentials.
     * @throws NoCredentialsException If the user has no credentials according to the provider.
     */
    protected NontransferableCredentials retrieveUser(
            UserIdentity userIdentity, 
            CredentialProviderLocal provider)
            throws CredentialTransferException, NoCredentialsException {
        return provider.getCredentials(userIdentity, fTransferCryptoModule);
    }

    /**
     * Unlike addNewUser, there is no allowed-list check, and an existing admin's credentials are
     * never refreshed.
     */
    @Override
    public final void addAdminUser(UserIdentity userIdentity, CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {
        if (userExists(userIdentity)) {
            // Use the existing credentials without updating them in the database.
            return;
        }
        addUserToDatabase(retrieveAdminUser(userIdentity, provider));
    }


    /**
     * Retrieve the administrator's credentials.
     * 
     * Allows for modifications of who the administrator is authorised to be by subclasses.
     * @param userIdentity The user's identity.
     * @param provider The credential provider to retrieve the user's credentials with.
     * @return The user's credentials as known to the provider.
     * @throws CredentialTransferException If there is an unexpected problem retrieving the credentials.
     * @throws NoCredentialsException If the user has no credentials according to the provider.
     */
    protected NontransferableCredentials retrieveAdminUser(
            UserIdentity userIdentity, 
            CredentialProviderLocal provider
            ) throws AuthorisationFailedException {
        return provider.getCredentials(userIdentity, fTransferCryptoModule);
    }

    /**
     * The supplied credentials are erased even if storing fails, so callers must not reuse them.
     * The update hook runs only after a successful put.
     */
    private void addUserToDatabase(NontransferableCredentials credentials) 
            throws CredentialCreationException, CredentialStorageException,
                   InvalidPasswordException {
        try {
            final Map<CredentialRole, TransferableCredentials> credentialMap = 
                generateCredentialMapForUserCredentials(credentials);
            fCredentialStorage.putMultipleCredentials(credentialMap);
            JobManagerMetrics.recordUserRegistration(credentials.getUserIdentity().getSimpleUsername());
            credentialsUpdated(credentials.getUserIdentity());
        } finally {
            credentials.erase();
        }
    }
    
    /**
     * Hook for subclasses to detect who's credentials have changed.
     * 
     * The user's credentials may have changed following a call to
     * {@link #addNewUser(UserIdentity, CredentialProviderLocal)},
     * {@link #addAdminUser(UserIdentity, CredentialProviderLocal)} or
     * {@link #changeCredentialsOfExistingUser(UserIdentity, CredentialProviderLocal, CredentialProviderLocal)}.
     * 
     * @param whoseChanged The user's whose credentials changed.
     */
    protected void credentialsUpdated(UserIdentity whoseChanged) {}

    /**
     * When this module does not verify system credentials, the old provider must authenticate as
     * the user or as the admin, so the admin can change another user's credentials. A provider
     * with no new credentials is reported as NoAuthorisedUserFoundException.
     */
    @Override
    public void changeCredentialsOfExistingUser(
            UserIdentity userIdentity,
            CredentialProviderLocal oldProvider,
            CredentialProviderLocal newProvider
    ) throws AuthorisationFailedException, CredentialStorageException {
        if (!userExists(userIdentity)) {
            throw new UnknownUserException(userIdentity);
        }
        if (!verifiesSystemCredentials()) {
            checkCredentialsOfUserAndAdmin(userIdentity, oldProvider);
        }
        try {
            changeCredentialsInDatabase(retrieveUser(userIdentity, newProvider));
        } catch (NoCredentialsException e) {
            final NoAuthorisedUserFoundException e2 =
                new NoAuthorisedUserFoundException(userIdentity);
            e2.put(userIdentity, e);
            throw e2;
        }
    }

    private void checkCredentialsOfUserAndAdmin(
            UserIdentity user,
            CredentialProviderLocal provider
    ) throws AuthorisationFailedException, CredentialStorageException {
        checkCredentialsOfUserAndAuthorisedUsers(
            user, Collections.singletonList(fAdminUserIdentity), provider);
    }

    /**
     * Same as addUserToDatabase, except existing entries are updated rather than inserted, and a
     * password change is recorded.
     */
    private void changeCredentialsInDatabase(NontransferableCredentials credentials)
            throws CredentialCreationException, CredentialStorageException,
                   InvalidPasswordException {
        try {
            final Map<CredentialRole, TransferableCredentials> credentialMap =
                generateCredentialMapForUserCredentials(credentials);
            fCredentialStorage.updateMultipleCredentials(credentialMap);
            fCachedUser = null;
            fCachedProvider = null;
            JobManagerMetrics.recordPasswordChange(credentials.getUserIdentity().getSimpleUsername());
            credentialsUpdated(credentials.getUserIdentity());
        } finally {
            credentials.erase();
        }
    }

    /**
     * Authentication tokens are stored unencrypted. retrieveUserAuthenticationToken reads them
     * back with a null salt and null decryptor to match.
     */
    private void addAuthenticationCredentials(
            Map<CredentialRole, TransferableCredentials> credentialMap, 
            NontransferableCredentials credentials) throws CredentialCreationException {
        credentialMap.put(
            CredentialRole.AUTH_TOKEN, 
            credentials.prepare(false, null, null));
    }

    private void addCredentials(
            Map<CredentialRole, TransferableCredentials> credentialMap, 
            PlainCredentials credentials) throws CredentialCreationException, CredentialEncryptionException {
        // A null value means the subclass chose not to keep a password, so no PASSWORD entry is
        // written. validateUser then falls back to checking an empty password.
        if (credentials != null) {
            try {
                credentialMap.put(
                    CredentialRole.PASSWORD, 
                    credentials.prepare(STORE_ENCRYPTED, SALT, fStorageCryptoModule.getEncryptor()));
            } catch (CryptoException e) {
                throw new CredentialEncryptionException(e);
            }
        }
    }

    private void addJavaWorkerAuthenticationCredentials(
            Map<CredentialRole, TransferableCredentials> credentialMap, 
            NontransferableCredentials credentials) throws CredentialCreationException {
        credentialMap.put(
            CredentialRole.JAVA_WORKER_AUTH_TOKEN,
            credentials.prepare(false, null, null));
    }

    private void addWorkerAuthenticationCredentials(
            final Map<CredentialRole, TransferableCredentials> credentialMap,
            final NontransferableCredentials credentials) throws CredentialCreationException  {
        credentialMap.put(
            CredentialRole.WORKER_AUTH_TOKEN,
            credentials.prepare(false, null, null));
    }

    /**
     * The worker tokens are derived from the salted database token, so that token is built first.
     * The EnumMap holds one entry per role, giving up to four: AUTH_TOKEN, PASSWORD (optional),
     * WORKER_AUTH_TOKEN and JAVA_WORKER_AUTH_TOKEN.
     */
    private Map<CredentialRole, TransferableCredentials> generateCredentialMapForUserCredentials(
            final NontransferableCredentials credentials)
            throws CredentialCreationException, CredentialEncryptionException,
            InvalidPasswordException {
        final SaltedChainedAuthenticationToken salted =
            createDatabaseAuthenticationToken((VerifyUserCredentials) credentials);
        final Map<CredentialRole, TransferableCredentials> credentialMap = 
            new EnumMap<CredentialRole, TransferableCredentials>(CredentialRole.class);
        addAuthenticationCredentials(credentialMap, salted);
        addCredentials(credentialMap, createCredentialsWithCheck((VerifyUserCredentials) credentials));
        addWorkerAuthenticationCredentials(credentialMap, createWorkerAuthenticationToken(salted));
        addJavaWorkerAuthenticationCredentials(
            credentialMap, createJavaWorkerAuthenticationToken(salted));
        return credentialMap;
    }
    
    /**
     * Create the authentication token to be stored in the database and used to check
     * the user's credentials.
     * @param credentials The user's credentials, which we wish to transform in to a token.
     * @return The token suitable for storing in the database.
     */
    protected abstract SaltedChainedAuthenticationToken createDatabaseAuthenticationToken(
        VerifyUserCredentials credentials);
    
    /**
     * If desired create a copy of the user's password to be stored encrypted within the database.
     * @param credentials The user's credentials to copy the password from.
     * @return null if no password is to be stored encrypted. Otherwise a {@link PlainCredentials}
     * containing a copy of the user's password.
     * @throws InvalidPasswordException If the user's password is not suitable.
     */
    protected abstract PlainCredentials createCredentialsWithCheck(VerifyUserCredentials credentials)
        throws InvalidPasswordException;
    
    /**
     * Make a copy of the user's authentication token with implementation specific changes to
     * allow the worker to authenticate.
     * @param validationToken The user's validation token.
     * @return The worker's authentication token.
     */
    protected abstract ChainedAuthenticationToken createWorkerAuthenticationToken(
            SaltedChainedAuthenticationToken validationToken);
    
    /**
     * Make a copy of the user's authentication token with implementation specific changes to
     * allow a Java worker to authenticate.
     * @param token The user's validation token.
     * @return The Java worker's authentication token.
     */
    protected abstract AuthenticationToken createJavaWorkerAuthenticationToken(
            SaltedChainedAuthenticationToken token);

    /**
     * Credential Encryption on this server failed when storing credentials.
     */
    private static class CredentialEncryptionException extends CredentialStorageException {
        /**
         * Fixed so that serialized forms of this exception stay compatible.
         */
        private static final long serialVersionUID = 1L;

        CredentialEncryptionException(CryptoException cause) {
            super(CredentialStorageErrorCode.CredentialEncryptionFailure, cause);
        }
    }
    
    /**
     * Credential Decryption on this server failed when processing credentials.
     */
    private static class CredentialDecryptionException extends CredentialStorageException {
        private static final long serialVersionUID = 1L;

        CredentialDecryptionException(CryptoException cause) {
            super(CredentialStorageErrorCode.CredentialDecryptionFailure, cause);
        }
    }
    
    /**
     * Extract the {@link SaltedChainedAuthenticationToken} from a user's credentials while
     * hiding the implementation.
     * @param user The user whose token we wish to extract.
     * @return The user's token.
     */
    private SaltedChainedAuthenticationToken retrieveUserAuthenticationToken(UserIdentity user)
            throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException {
        // AUTH_TOKEN is stored unencrypted, so it is unpacked with no salt and no decryptor.
        return (SaltedChainedAuthenticationToken) fCredentialStorage
                .getCredentials(user, CredentialRole.AUTH_TOKEN)
                .unpack(null, null);
    }
    
    
    /**
     * This is a single-entry cache. Initially fCachedUser is null, so the first check always runs
     * in full. A hit needs the same identity and an equal provider.
     */
    private boolean cachedSuccess(UserIdentity userIdentity, CredentialProviderLocal provider) {
        return userIdentity.equals(fCachedUser)
            && provider.equals(fCachedProvider);
    }
    
    private void cacheSuccess(UserIdentity userIdentity, CredentialProviderLocal provider
    ) {
        fCachedUser = userIdentity;
        fCachedProvider = provider;
    }

    /**
     * Closes the underlying credential storage. The module should not be used afterwards.
     */
    @Override
    public void close() throws StorageException {
        fCredentialStorage.close();
    }

}
