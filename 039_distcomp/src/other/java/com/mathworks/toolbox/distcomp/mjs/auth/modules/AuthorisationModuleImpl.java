/*
 * Checks, creates and changes user credentials against a persistent credential store built from
 * the supplied configuration. Every credential check funnels into a private per-identity check
 * that compares the stored hashed token with the token a provider supplies, with an overridable
 * token comparison at its core. Public checks differ only in which fallback identities are also
 * tried; the admin identity is appended as the final fallback where the admin may stand in. A
 * single-entry cache remembers the last identity and provider pair that passed, so repeated checks
 * skip storage, and a password change clears it. Plaintext credentials read from a provider are
 * erased after they are stored, whether storing succeeds or fails.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.AllowedUserList;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidAdminPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.NoAuthorisedUserFoundException;
import com.mathworks.toolbox.distcomp.mjs.auth.NotAdminUserException;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.mjs.auth.UserCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedUserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Authorisation module implementation, which creates credentials using a given
 * HASH, implements password checks, and facilitates the creation, management
 * and retrieval of passwords in the MJS.
 */
abstract class AuthorisationModuleImpl implements AuthorisationModule {

    /**
     * Salt used both when encrypting the stored password and when decrypting it in
     * retrieveUserCredentials; the two must stay identical or previously stored passwords cannot
     * be unpacked.
     */
    private static final byte[] SALT =
            new byte[0];
    /**
     * Combined with the run-as-user security level to decide whether the encrypted password is
     * stored next to the authentication token.
     */
    private static final boolean STORE_ENCRYPTED =
            true;

    private final int fSecurityLevel;
    private final CryptoModule fTransferCryptoModule;
    /**
     * Used for the stored password only, while fTransferCryptoModule decodes credentials arriving
     * from providers.
     */
    private       CryptoModule fStorageCryptoModule;
    private final CryptoModule.Hasher fHasher;
    private final CredentialStorage fCredentialStorage;
    private final UserIdentity fAdminUserIdentity;
    private final AllowedUserList fAllowedUsers;

    /**
     * Identity and provider of the most recent successful check; both must equal the next
     * request's pair for the check to be skipped.
     */
    private UserIdentity fCachedUser;
    private CredentialProviderLocal fCachedProvider;

    AuthorisationModuleImpl(AuthorisationModuleConfig config)
            throws StorageInitException {

        fSecurityLevel =
                config.getSecurityLevel();
        fTransferCryptoModule =
                config.getTransferCryptoModule();
        fStorageCryptoModule =
                config.getStorageCryptoModule();
        fHasher =
                config.getHasher();

        // The storage is created once here and released only by close().
        fCredentialStorage =
                config.getStorageFactory().createCredentialStorage();

        fAdminUserIdentity =
                config.getAdminUserIdentity();
        fAllowedUsers =
                config.getAllowedUsers();
    }

    /**
     * The list must be modifiable because the admin identity is appended to it; since fallbacks
     * are tried in list order, the admin is tried after every default user.
     */
    @Override
    public void checkCredentials(UserIdentity userId,
                                 List<UserIdentity> defaultAuthorisedUsers,
                                 CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {
        /*
         * Appends the admin user identity to the defaults; to be checked for
         * last if necessary.
         */
        defaultAuthorisedUsers.add(fAdminUserIdentity);
        checkCredentialsOfUserAndAuthorisedUsers(userId,
                                                 defaultAuthorisedUsers,
                                                 provider);
    }

    @Override
    public void checkCredentialsAdminOnly(CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {
        // Only the two failure kinds below are turned into admin-specific exceptions; any other
        // AuthorisationFailedException passes through unchanged.
        try {
            checkCredentials(fAdminUserIdentity, provider);
        }
        catch (NoCredentialsException noCreds) {
            throw new NotAdminUserException(fAdminUserIdentity, noCreds);
        }
        catch (InvalidPasswordException invalidPassword) {
            throw new InvalidAdminPasswordException(fAdminUserIdentity,
                                                    invalidPassword);
        }
    }

    @Override
    public void checkCredentialsUserOnly(UserIdentity userId,
                                         CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {
        // With no fallbacks, only the named user's own credentials can succeed.
        checkCredentialsOfUserAndAuthorisedUsers(userId,
                                                 Collections.emptyList(),
                                                 provider);
    }

    private void checkCredentialsOfUserAndAuthorisedUsers(UserIdentity userId,
                                                          List<UserIdentity> defaultAuthorisedUsers,
                                                          CredentialProviderLocal provider)
            throws NoAuthorisedUserFoundException, CredentialStorageException {


        // The named user is tried first; the fallbacks are consulted only when that check fails.
        try {
            checkCredentials(userId, provider);
            return;
        }
        catch (AuthorisationFailedException noCreds) {
            final NoAuthorisedUserFoundException exception =
                    new NoAuthorisedUserFoundException(userId);
            // Every failure is recorded under its identity, so the thrown exception holds one
            // cause per identity tried, e.g. the user plus two fallbacks gives three entries.
            exception.put(userId, noCreds);

            for (UserIdentity id : defaultAuthorisedUsers) {
                try {
                    checkCredentials(id, provider);
                    // The first fallback that passes ends the search and the collected failures
                    // are discarded.
                    return;
                }
                catch (AuthorisationFailedException e) {
                    exception.put(id, e);
                }
            }
            // A CredentialStorageException is not caught above, so a storage failure ends the
            // search at once instead of reaching this point.
            throw exception;
        }
    }

    private void checkCredentials(UserIdentity userId,
                                  CredentialProviderLocal provider)
        throws AuthorisationFailedException, CredentialStorageException  {


        // A hit needs both the same identity and an equal provider; any other pair goes through
        // the full storage lookup.
        if (cachedSuccess(userId, provider)) {
            return;
        }

        final AuthenticationToken requiredToken;
        try {
            requiredToken = retrieveAuthenticationToken(userId);
        }
        catch (CredentialsNotFoundException e) {
            // A user with no stored token is reported as unknown rather than as a storage error.
            throw new UnknownUserException(userId, e);
        }
        // The provider's token is decoded with the transfer crypto module, whereas the stored one
        // comes from storage.
        final AuthenticationToken suppliedToken =
                (AuthenticationToken) provider.getCredentials(userId, fTransferCryptoModule);

        // Subclasses may override checkTokens to accept tokens other than an exact match.
        checkTokens(requiredToken, suppliedToken);

        // Caching happens only after checkTokens returns, so a failed check never populates the
        // cache.
        cacheSuccess(userId, provider);
    }

    /**
     * Checks the user credentials: throws exception if credentials are invalid.
     *
     * @param requiredToken the token held in the credential storage
     * @param suppliedToken the token supplied by the caller
     * @throws InvalidPasswordException if the tokens do not match.
     */
    protected void checkTokens(final AuthenticationToken requiredToken, final AuthenticationToken suppliedToken) throws InvalidPasswordException {

        // Success depends entirely on AuthenticationToken.equals; on mismatch the identity
        // reported comes from the supplied token.
        if (!suppliedToken.equals(requiredToken)) {
            throw new InvalidPasswordException(suppliedToken.getUserIdentity());
        }
    }

    @Override
    public final UserCredentials getCredentials(final UserIdentity userId)
            throws CredentialCreationException,
                   CredentialStorageException,
                   CredentialsNotFoundException {
        return retrieveUserCredentials(userId);
    }

    @Override
    public boolean userExists(UserIdentity userId)
            throws CredentialStorageException {
        try {
            // A user counts as existing when an AUTH_TOKEN entry is stored; other roles are not
            // looked at.
            fCredentialStorage.getCredentials(userId, CredentialRole.AUTH_TOKEN);
            return true;
        }
        catch (CredentialsNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void addNewUser(final UserIdentity userId,
                                 final CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {

        // Adding an existing user is a no-op and the provider is not asked for credentials.
        if (userExists(userId)) {
            return;
        }

        // The admin identity cannot be created through this path even when it appears in the
        // allowed list; addAdminUser handles it.
        if (fAdminUserIdentity.equals(userId)
                || !fAllowedUsers.isUserAllowed(userId)) {
            throw new UserCreationException(userId);
        }

        // The provider's plaintext credentials are read here and erased by addPasswordToDatabase
        // after storing.
        addPasswordToDatabase(retrieveUser(userId, provider));
    }

    /**
     * Retrieve the plain credentials of the user.
     *
     * @param userId the user identity we are retrieving.
     * @param provider the CredentialProviderLocal to retrieve the credential from.
     * @return the plain credentials of the user
     */
    protected final PlainCredentials retrieveUser(final UserIdentity userId,
                                                  final CredentialProviderLocal provider)
            throws AuthorisationFailedException {
        // The cast requires the provider to return PlainCredentials for this identity.
        return (PlainCredentials) provider.getCredentials(userId, fTransferCryptoModule);
    }

    @Override
    public final void addAdminUser(final UserIdentity adminUserId,
                                   final CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {
        // As in addNewUser, an existing admin entry is left untouched.
        if (userExists(adminUserId)) {
            return;
        }

        addPasswordToDatabase(retrieveAdminUser(adminUserId, provider));
    }

    /**
     * Retrieve the plain credentials of the admin user.  Might be overridden by
     * subclasses depending on the implementation of the AuthorisationModule.
     *
     * @param userId the user identity we are retrieving.
     * @param provider the CredentialProviderLocal to retrieve the credential from.
     * @return the plain credentials of the user
     */
    protected PlainCredentials retrieveAdminUser(final UserIdentity userId,
                                                 final CredentialProviderLocal provider)
            throws AuthorisationFailedException {
        return (PlainCredentials) provider.getCredentials(userId, fTransferCryptoModule);
    }

    private void addPasswordToDatabase(final PlainCredentials credentials)
            throws CredentialCreationException, CredentialStorageException {
        // Both stored roles are written in one putMultipleCredentials call from the same
        // credentials.
        try {
            final Map<CredentialRole, TransferableCredentials> credentialsMap =
                    generateCredentialMapForPlainCredentials(credentials);
            fCredentialStorage.putMultipleCredentials(credentialsMap);
        }
        finally {
            // Runs even when hashing, encryption or storage throws.
            credentials.erase();  // ensure plaintext passwords get erased
        }
    }

    @Override
    public void changeCredentialsOfExistingUser(final UserIdentity userId,
                                                final CredentialProviderLocal oldProvider,
                                                final CredentialProviderLocal newProvider)
            throws AuthorisationFailedException, CredentialStorageException {

        // Checking existence first reports a missing user as unknown before any old credentials
        // are examined.
        if (!userExists(userId)) {
            throw new UnknownUserException(userId);
        }
        // The old credentials may belong to the user or to the admin, so the admin can change
        // another user's password.
        checkCredentialsOfUserAndAdmin(userId, oldProvider);
        changePasswordInDatabase(userId, newProvider);
    }

    private void checkCredentialsOfUserAndAdmin(final UserIdentity userId,
                                                final CredentialProviderLocal provider)
            throws AuthorisationFailedException, CredentialStorageException {
        // The admin is the single fallback, tried only when the user's own credentials fail.
        checkCredentialsOfUserAndAuthorisedUsers(userId,
                                                 Collections.singletonList(fAdminUserIdentity),
                                                 provider);
    }

    private void changePasswordInDatabase(final UserIdentity userId,
                                          final CredentialProviderLocal newProvider)
            throws CredentialCreationException, CredentialTransferException, CredentialStorageException, NoCredentialsException {


        // The new credentials are read before the try block, so they are erased only once they
        // have been obtained.
        final PlainCredentials newCreds = (PlainCredentials) newProvider.getCredentials(userId, fTransferCryptoModule);
        try {
            final Map<CredentialRole, TransferableCredentials> credentialsMap =
                    generateCredentialMapForPlainCredentials(newCreds);
            // Uses update rather than put because the user is known to exist.
            fCredentialStorage.updateMultipleCredentials(credentialsMap);
            // Clearing the cache stops the previous successful pair from skipping the check
            // against the new password; it is cleared only after the update succeeds.
            fCachedUser = null;
            fCachedProvider = null;
        }
        finally {
            newCreds.erase();
        }
    }

    private Map<CredentialRole, TransferableCredentials> generateCredentialMapForPlainCredentials(final PlainCredentials credentials) throws CredentialCreationException, CredentialEncryptionException {
        final Map<CredentialRole, TransferableCredentials> credentialsMap =
                new HashMap<>(2);

        // The token is always derived with the configured hasher and stored under AUTH_TOKEN, so
        // the map holds one or two entries.
        final AuthenticationToken token =
                credentials.createAuthenticationToken(fHasher);
        credentialsMap.put(CredentialRole.AUTH_TOKEN,
                           token.prepare());

        // Only at a run-as-user security level is the password itself kept, encrypted with the
        // storage encryptor; at any other level the map holds just the token.
        if (SecurityModuleProvider.isRunAsUser(fSecurityLevel) &
                STORE_ENCRYPTED) {
            try {
                final TransferableCredentials encryptedCredentials =
                        credentials.prepare(true, SALT, fStorageCryptoModule.getEncryptor());
                credentialsMap.put(CredentialRole.PASSWORD,
                                   encryptedCredentials);
            }
            catch (CryptoException e) {
                // Encryption failures surface as a storage error with the encryption-failure code.
                throw new CredentialEncryptionException(e);
            }
        }
        return credentialsMap;
    }

    private static class CredentialEncryptionException extends CredentialStorageException {
        CredentialEncryptionException(final CryptoException e) {
            super(CredentialStorageErrorCode.CredentialEncryptionFailure,
                  e);
        }
    }
    
    private UserCredentials retrieveUserCredentials(final UserIdentity userId)
            throws CredentialCreationException,
                   CredentialStorageException,
                   CredentialsNotFoundException {

        // All roles stored for the user are read, so the result can include the decrypted password
        // as well as the token.
        final Map<CredentialRole, TransferableCredentials> credentials =
                fCredentialStorage.getAllCredentials(userId);

        final EncryptedUserCredentials encryptedCredentials =
                new EncryptedUserCredentials(userId, credentials);
        try {
            // Decrypts with the same salt and storage crypto module used when the password was
            // stored.
            return encryptedCredentials.unpack(SALT,
                                               fStorageCryptoModule.getDecryptor());
        }
        catch (CryptoException e) {
            throw new CredentialDecryptionException(e);
        }
    }

    private static class CredentialDecryptionException extends CredentialStorageException {
        CredentialDecryptionException(final CryptoException e) {
            super(CredentialStorageErrorCode.CredentialDecryptionFailure,
                  e);
        }
    }

    private AuthenticationToken retrieveAuthenticationToken(final UserIdentity userId)
            throws CredentialCreationException,
                   CredentialStorageException,
                   CredentialsNotFoundException {

        // The cast requires storage to return an EncryptedAuthenticationToken for the AUTH_TOKEN
        // role.
        final EncryptedAuthenticationToken encryptedToken =
                (EncryptedAuthenticationToken) fCredentialStorage
                        .getCredentials(userId, CredentialRole.AUTH_TOKEN);
        return  encryptedToken.unpack();
    }

    /**
     * Compares through equals on the request's objects, so a null cache after a password change
     * never matches.
     */
    private boolean cachedSuccess(final UserIdentity userId,
                                  final CredentialProviderLocal provider) {

        final boolean cachedUser = userId.equals(fCachedUser);
        final boolean cachedProvider = provider.equals(fCachedProvider);
        return cachedUser && cachedProvider;
    }

    private void cacheSuccess(final UserIdentity userId,
                              final CredentialProviderLocal provider) {
        fCachedUser = userId;
        fCachedProvider = provider;
    }

    @Override
    public void close()
            throws StorageException {
        // Releases the storage created in the constructor; nothing else is reset.
        fCredentialStorage.close();
    }
}
