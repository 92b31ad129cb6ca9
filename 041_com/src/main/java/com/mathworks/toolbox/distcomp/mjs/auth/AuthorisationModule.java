package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;

import java.util.List;

/**
 * Interface for an Authorisation module.This module will generally provide the
 * authentication procedure for the system.  At a minimum, we require the
 * following functionality:
 * <ol>
 * <li>Authorisation testing.</li>
 * <li>Retrieval of another user's credentials (System use only).</li>
 * <li>Modification of the credentials of a user.</li>
 * <li>Retrieval of the system user's credentials.</li>
 * <li>Boolean indicator whether the authorisation module uses an administrator user.</li>
 * <li>Boolean indicator whether a system password is required.</li>
 * </ol>
 *
 */
public interface AuthorisationModule {

    /**
     * Does this authorisation set up use runAsUser.
     *
     * @return <code>true</code> if <code>runAsUser</code> is being used.
     */
    public boolean requiresSystemUser();

    /**
     * Does this authorisation set up use generate user system credentials.
     *
     * @return <code>true</code> if system credentials are verified, already validated.
     */
    public boolean verifiesSystemCredentials();

    /**
     * @return a list of all users identified to this authorisation module.
     * @throws CredentialStorageException if unable to execute query
     */
    public List<String> getAllUsers() throws CredentialStorageException;

    /**
     * Check the credentials of a specified user and for the
     * administrator if the administrator identity is set.  The
     * credentials are retrieved from the provided credential store.
     * @param loggedInUser User to verify
     * @param otherUsers Other users to verify
     * @param credentialProvider Credential provider from which credentials can be retrieved
     * @throws AuthorisationFailedException If authorisation fails
     * @throws CredentialStorageException if unable to retrieve credentials
     */
    public void checkCredentials(UserIdentity loggedInUser,
                                 List<UserIdentity> otherUsers,
                                 CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Check the credentials of a single user.  The credentials are
     * retrieved from the provided credential store.
     *
     * @param loggedInUser the user identity to check
     * @param credentialProvider the credential store from which to retrieve the credentials
     * @throws AuthorisationFailedException if the credentials fail verification
     * @throws CredentialStorageException if unable to retrieve credentials
     */
    public void checkCredentialsUserOnly(UserIdentity loggedInUser,
                                         CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Checks the credentials of an administrator user.  The
     * credentials are retrieved from the provided credential
     * store. This should be the last call used after the user has
     * been authenticated
     *
     * @param credentialProvider CredentialProvider from which credentialStore credentials are retrieved.
     * @throws AuthorisationFailedException If authorisation fails
     * @throws CredentialStorageException if unable to retrieve credentials
     */
    public void checkCredentialsAdminOnly(CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Retrieve the user credentials from the authentication
     * module. Will fail if the module cannot retrieve the specified
     * user's credentials. The useSystemUser flag indicates whether
     * the given user identity indicates the "true" user (i.e. a
     * username, password pair) or whether it is an internal system
     * user (i.e. username, systemPassword pair).
     *
     * @param loggedInUserIdentity the user in question
     * @param useSystemUser whether to use the system user
     * @return user credentials.
     * @throws CredentialCreationException if the credentials cannot be created
     * @throws CredentialStorageException if unable to retrieve credentials
     * @throws CredentialsNotFoundException if no credentials found in storage.
     */
    public UserCredentials getWorkerCredentials(UserIdentity loggedInUserIdentity, boolean useSystemUser)
    throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException;

    /**
     * @param userIdentity the user to be found
     * @return true if the user is found in the authentication module
     * @throws CredentialStorageException if unable to read credentials
     */
    public boolean userExists(UserIdentity userIdentity) throws CredentialStorageException;

    /**
     * @param userIdentity The canonical name of the user to check.
     * @return True if the user exists in the JobManager and the credentials
     * are valid.
     * @throws CredentialStorageException if unable to retrieve credentials
     * @throws CredentialCreationException if user password is invalid
     */
    public boolean userExistsAndIsValid(UserIdentity userIdentity)
    throws CredentialStorageException, CredentialCreationException;

    /**
     * Add a new user to the authentication module.
     *
     * @param userIdentity user's identity
     * @param credentialProvider provides the user's credentials
     * @throws AuthorisationFailedException if the authorisation of adding this user fails
     * @throws CredentialStorageException if unable to retrieve or write credentials
     */
    public void addNewUser(UserIdentity userIdentity,
                           CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Add an admin user to the authentication module.
     *
     * @param userIdentity user's identity
     * @param credentialProvider provides the user's credentials
     * @throws AuthorisationFailedException
     * @throws CredentialStorageException
     */
    public void addAdminUser(UserIdentity userIdentity,
                             CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Modify the credentials of an existing user.
     *
     * @param userIdentity user's identity
     * @param oldCredentialProvider the old credential provider
     * @param newCredentialProvider the new credential provider
     * @throws AuthorisationFailedException if authorisation fails, usually if the old credential fails
     * @throws CredentialStorageException if unable to read or write credentials
     */
    public void changeCredentialsOfExistingUser(UserIdentity userIdentity,
                                                CredentialProviderLocal oldCredentialProvider,
                                                CredentialProviderLocal newCredentialProvider)
    throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Produce an object which can be used to perform the logic implemented by
     * this AuthorisationModule but on the far side of a Java RMI link.
     *
     * @return An object to perform this module's authorisation logic
     */
    public RemoteAuthorisationModule getRemoteAuthorisationModule();

    /**
     * Declared to throw StorageException, so a failure to release storage is reported to the
     * caller rather than hidden.
     */
    public void close() throws StorageException;
}
