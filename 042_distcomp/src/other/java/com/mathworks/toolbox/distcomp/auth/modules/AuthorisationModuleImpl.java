/*
 * Authenticates users by comparing the authentication token held in credential storage with the
 * one the caller's credential provider returns, falling back to other permitted users, such as the
 * admin, when the named user fails. It also adds new users and admins and changes passwords. In
 * doing so it turns plain credentials into an authentication token and, at run-as-user security
 * levels, an encrypted password, then erases the plain credentials. The last successful user and
 * provider pair is cached so a repeated check skips storage, and a password change clears that
 * cache. Subclasses can override checkTokens and retrieveAdminUser.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AllowedUserList;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.InvalidAdminPasswordException;
import com.mathworks.toolbox.distcomp.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.auth.NoAuthorisedUserFoundException;
import com.mathworks.toolbox.distcomp.auth.NotAdminUserException;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.UserCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedUserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.CredentialsNotFoundException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AuthorisationModuleImpl implements AuthorisationModule {
    /**
     * The same SALT is used when encrypting the password in
     * generateCredentialMapForPlainCredentials and when unpacking in retrieveUserCredentials, so
     * the two must stay equal.
     */
    private static final byte[] SALT = new byte[0];
    private static final boolean STORE_ENCRYPTED = true;
    
    private final int fSecurityLevel;
    private final CryptoModule fCryptoModule;
    private final CredentialStorage fCredentialStorage;
    
    private final UserIdentity fAdminUserIdentity;
    private final AllowedUserList fAllowedUsers;
    /**
     * Single-entry cache of the last identity and provider that passed a check; both are set
     * together and cleared together.
     */
    private UserIdentity fCachedUser;
    private CredentialProviderLocal fCachedProvider;

    AuthorisationModuleImpl(AuthorisationModuleConfig aConfig) {
        fSecurityLevel = aConfig.getSecurityLevel();
        fCryptoModule = aConfig.getCryptoModule();
        fCredentialStorage = aConfig.getCredentialStorage();
        fAdminUserIdentity = aConfig.getAdminUserIdentity();
        fAllowedUsers = aConfig.getAllowedUsers();
    }

    public void checkCredentials(UserIdentity aUserIdentity, List<UserIdentity> aAdditionalValidUsers, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException, CredentialStorageException {
        // Adds the admin to the caller's list, so the list must be mutable and stays changed after
        // the call; the admin is tried after the caller's other users.
        aAdditionalValidUsers.add(fAdminUserIdentity);
        checkCredentialsOfUserAndAuthorisedUsers(aUserIdentity, aAdditionalValidUsers, aCredentialProvider);
    }

    public void checkCredentialsAdminOnly(CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException, CredentialStorageException {
        try {
            // Overload resolution picks the private two-argument check, so the admin gets no
            // fallback users. Only missing credentials and wrong passwords become admin-specific
            // errors, while other failures, such as an unknown user, pass through.
            checkCredentials(fAdminUserIdentity, aCredentialProvider);
        }
        catch(final NoCredentialsException e) {
            throw new NotAdminUserException(fAdminUserIdentity, e);
        }
        catch(final InvalidPasswordException e) {
            throw new InvalidAdminPasswordException(fAdminUserIdentity, e);
        }
    }

    public void checkCredentialsUserOnly(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException, CredentialStorageException {
        // An empty fallback list means only the named user can pass.
        checkCredentialsOfUserAndAuthorisedUsers(aUserIdentity, Collections.<UserIdentity>emptyList(), aCredentialProvider);
    }

    private void checkCredentialsOfUserAndAuthorisedUsers(UserIdentity aUserIdentity, List<UserIdentity> aAuthorisedUsers, CredentialProviderLocal aCredentialProvider) throws NoAuthorisedUserFoundException, CredentialStorageException {
        try {
            checkCredentials(aUserIdentity, aCredentialProvider);
        } catch (AuthorisationFailedException ause) {
            // Collects every failure keyed by identity, so the thrown exception reports why each
            // candidate was rejected.
            NoAuthorisedUserFoundException uenause = new NoAuthorisedUserFoundException(aUserIdentity);
            uenause.put(aUserIdentity, ause);

            // Users are tried in list order, and the first that passes ends the check;
            // CredentialStorageException is not caught, so a storage fault stops the loop at once.
            // Example: alice fails with a wrong password, the list is [admin], and the admin
            // passes, so the call returns normally.
            for (UserIdentity validUser : aAuthorisedUsers) {
                try {
                    checkCredentials(validUser, aCredentialProvider);
                    return;
                } catch (AuthorisationFailedException newause) {
                    uenause.put(validUser, newause);
                }
            }

            throw uenause;
        }
    }

    private void checkCredentials(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException, CredentialStorageException {
        // A hit needs the same identity and an equal provider as the last success.
        if (cachedSuccess(aUserIdentity, aCredentialProvider)) {
            return;
        }
        
        final AuthenticationToken databaseToken;
        try {
            // The stored token is fetched before the provider is asked, so an unknown user fails
            // as UnknownUserException without the provider being called.
            databaseToken = retrieveAuthenticationToken(aUserIdentity);
        } catch (final CredentialsNotFoundException cnfe) {
            throw new UnknownUserException(aUserIdentity, cnfe);
        }

        // The provider's credentials are cast to AuthenticationToken, so a provider that returns
        // another type fails with ClassCastException.
        final AuthenticationToken localToken = (AuthenticationToken) aCredentialProvider.getCredentials(aUserIdentity, fCryptoModule);
        checkTokens(databaseToken, localToken);
        // The pair is cached only after the tokens match, so a failed check never enters the
        // cache.
        cacheSuccess(aUserIdentity, aCredentialProvider);
    }

    protected void checkTokens(AuthenticationToken databaseToken, AuthenticationToken localToken) throws InvalidPasswordException {
        // Equality decides the match, with the provider's token as receiver; the exception names
        // the local token's identity.
        if (!localToken.equals(databaseToken)) {
            throw new InvalidPasswordException(localToken.getUserIdentity());
        }
    }

    public final UserCredentials getCredentials(UserIdentity aUserIdentity) throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException {
        return retrieveUserCredentials(aUserIdentity);
    }

    public boolean userExists(UserIdentity aUserIdentity) throws CredentialStorageException {
        try {
            // A user exists exactly when storage has an AUTH_TOKEN entry for it; other storage
            // errors propagate.
            fCredentialStorage.getCredentials(aUserIdentity, CredentialRole.AUTH_TOKEN);
            return true;
        } catch (final CredentialsNotFoundException cnfe) {
            return false;
        }
    }

    public final void addNewUser(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException, CredentialStorageException {
        if (userExists(aUserIdentity)) {
            // For now - we just return. If the password typed by the user is different
            // - too bad :)
            return;
        }
        // Neither the admin nor anyone the allowed-user list rejects can be created here;
        // addAdminUser is the admin's route and skips the allowed-user list.
        if (fAdminUserIdentity.equals(aUserIdentity) || !fAllowedUsers.isUserAllowed(aUserIdentity)) {
            throw new UserCreationException(aUserIdentity);
        }
        // A new user is stored on first sight, so whatever plain credentials the provider returns
        // become that user's password.
        PlainCredentials pc = retrieveUser(aUserIdentity, aCredentialProvider);
        addPasswordToDatabase(pc);
    }
    
    protected final PlainCredentials retrieveUser(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException {
        return (PlainCredentials)aCredentialProvider.getCredentials(aUserIdentity, fCryptoModule);
    }

    public final void addAdminUser(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException, CredentialStorageException {
        if (userExists(aUserIdentity)) {
            // For now - we just return. If the password typed by the user is different
            // - too bad :)
            return;
        }

        PlainCredentials pc = retrieveAdminUser(aUserIdentity, aCredentialProvider);
        addPasswordToDatabase(pc);
    }
    
    /**
     * Protected and non-final, unlike retrieveUser, so subclasses can change how admin credentials
     * are obtained.
     */
    protected PlainCredentials retrieveAdminUser(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException {
        return (PlainCredentials)aCredentialProvider.getCredentials(aUserIdentity, fCryptoModule);
    }

    private void addPasswordToDatabase(PlainCredentials aPlainCredentials) throws CredentialCreationException, CredentialStorageException {
        try {
            Map<CredentialRole, TransferableCredentials> credentials = generateCredentialMapForPlainCredentials(aPlainCredentials);
            fCredentialStorage.putMultipleCredentials(credentials);
        } finally {
            // Erasing in finally clears the plain password even when token creation or storage
            // fails, so the credentials cannot be reused after this call.
            aPlainCredentials.erase();
        }
    }

    public void changeCredentialsOfExistingUser(UserIdentity aUserIdentity, CredentialProviderLocal aOldCredentials, CredentialProviderLocal aNewCredentials) throws AuthorisationFailedException, CredentialStorageException {
        // The order matters: existence first, then the old credentials, which may be the user's
        // own or the admin's, and only then the update.
        if (!userExists(aUserIdentity)) {
            throw new UnknownUserException(aUserIdentity);
        }
        checkCredentialsOfUserAndAdmin(aUserIdentity, aOldCredentials);

        changePasswordInDatabase(aUserIdentity, aNewCredentials);
    }

    private void checkCredentialsOfUserAndAdmin(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws AuthorisationFailedException, CredentialStorageException {
        checkCredentialsOfUserAndAuthorisedUsers(aUserIdentity, Collections.singletonList(fAdminUserIdentity), aCredentialProvider);

    }

    private void changePasswordInDatabase(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) throws CredentialCreationException, CredentialTransferException, CredentialStorageException, NoCredentialsException {

        PlainCredentials pc = (PlainCredentials) aCredentialProvider.getCredentials(aUserIdentity, fCryptoModule);
        try {
            Map<CredentialRole, TransferableCredentials> credentials = generateCredentialMapForPlainCredentials(pc);
            fCredentialStorage.updateMultipleCredentials(credentials);
            // Clearing the cache stops a pair that passed with the old password from skipping the
            // next check.
            fCachedUser = null;
            fCachedProvider = null;
        } finally {
            pc.erase();
        }

    }

    private Map<CredentialRole, TransferableCredentials> generateCredentialMapForPlainCredentials(PlainCredentials aPlainCredentials) throws CredentialCreationException {
        // Sized for its at most two entries.
        Map<CredentialRole, TransferableCredentials> retVal = new HashMap<CredentialRole, TransferableCredentials>(2);

        final AuthenticationToken authToken = aPlainCredentials.createAuthenticationToken(fCryptoModule.getHasher());
        // The auth token is always stored, built with the crypto module's hasher, and
        // checkCredentials later compares against it.
        retVal.put(CredentialRole.AUTH_TOKEN, authToken.prepare());

        // The encrypted password is added only at security levels for which isRunAsUser is true;
        // otherwise storage holds the token alone.
        if (SecurityModuleProvider.isRunAsUser(fSecurityLevel)) {
            retVal.put(CredentialRole.PASSWORD, aPlainCredentials.prepare(STORE_ENCRYPTED, SALT, fCryptoModule.getEncryptor()));
        }
        return retVal;
    }
    
    private UserCredentials retrieveUserCredentials(UserIdentity aUserIdentity) throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException {
        final Map<CredentialRole, TransferableCredentials> storedCredentials = fCredentialStorage.getAllCredentials(aUserIdentity);
        // Reads every stored role for the user and decrypts them with the same SALT used when they
        // were written.
        return new EncryptedUserCredentials(aUserIdentity, storedCredentials).unpack(SALT, fCryptoModule.getDecryptor());
    }
    
    private AuthenticationToken retrieveAuthenticationToken(UserIdentity aUserIdentity) throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException {
        // AUTH_TOKEN entries are cast to EncryptedAuthenticationToken, and unpack takes no
        // decryptor.
        final EncryptedAuthenticationToken packedToken = (EncryptedAuthenticationToken)fCredentialStorage.getCredentials(aUserIdentity, CredentialRole.AUTH_TOKEN);
        return packedToken.unpack();
    }
    
    private boolean cachedSuccess(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) {
        // equals is called on the argument, so an empty cache, holding nulls, never matches.
        return aUserIdentity.equals(fCachedUser)
            && aCredentialProvider.equals(fCachedProvider);
    }
    
    private void cacheSuccess(UserIdentity aUserIdentity, CredentialProviderLocal aCredentialProvider) {
        fCachedUser = aUserIdentity;
        fCachedProvider = aCredentialProvider;
    }
}
