package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.CredentialsNotFoundException;

import java.util.List;

/**
 * Checks whether a particular client or job manager is authorised by the mjs.
 *
 */
public interface AuthorisationModule {

    /**
     * Checks whether a particular client or job manager is authorised by the mjs.
     * 
     * Synchronised calls to check-then-set or get-then-put should not be called with other threads calling 
     * '*ExistingUser' methods.
     * 
     * The supplied credential provider is destroyed during execution of this method.
     * 
     * @param remoteUser The username of the caller, as determined from the certificate/session key used to
     * access the mjs.
     * @param localCluster The localCluster list of authenticateUsers
     * @param credentialProvider The stub implementing the UnreferencedCredential Provider Interface, which can
     * be used locally to the caller to retrieve passwords.
     * @throws AuthorisationFailedException When an authorisation check fails.
     * @throws CredentialStorageException If something goes wrong with the underlying credential storage, or if
     * the URI passed to the credentialProvider stub is no longer reachable.
     */
    void checkCredentials(UserIdentity remoteUser, List<UserIdentity> localCluster, CredentialProviderLocal credentialProvider) throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Checks whether a particular client or job manager is authorised by the mjs.
     * 
     * Synchronised calls to check-then-set or get-then-put should not be called with other threads calling 
     * '*ExistingUser' methods.
     * 
     * The supplied credential provider is destroyed during execution of this method.
     * 
     * @param remoteUser The username of the caller, as determined from the certificate/session key used to
     * access the mjs.
     * @param resourcesProviderRMI The stub implementing the UnreferencedCredential Provider Interface, which can
     * be used locally to the caller to retrieve passwords.
     * @throws AuthorisationFailedException When an authorisation check fails.
     * @throws CredentialStorageException If something goes wrong with the underlying credential storage, or if
     * the URI passed to the resourcesProviderRMI stub is no longer reachable.
     */
    void checkCredentialsUserOnly(UserIdentity remoteUser, CredentialProviderLocal resourcesProviderRMI) throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Checks whether a particular client or job manager is authorised by the mjs.
     * 
     * The supplied credential provider is destroyed during execution of this method.
     * 
     * This method checks credentials for the admin user.
     * 
     * @param resourceProvider Runs on the client and serves credentials.
     * @throws AuthorisationFailedException If authentication/authorisation fails.
     * @throws CredentialStorageException If something goes wrong with credential storage.
     */
    void checkCredentialsAdminOnly(CredentialProviderLocal resourceProvider) throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Retrieves the credential of a particular user if stored.
     * 
     * @param remoteUser The intended user.
     * @return Credentials for remoteUser.
     * @throws CredentialCreationException If the credential storage fails to return a credential.
     * @throws CredentialStorageException If something goes wrong with the underlying credential storage.
     */
    UserCredentials getCredentials(UserIdentity remoteUser) throws CredentialCreationException, CredentialStorageException, CredentialsNotFoundException;

    /**
     * Finds whether a particular user exists.
     * 
     * @param userIdentity The user to look for.
     * @return True if the user exists.
     * @throws CredentialStorageException If something goes wrong accessing the underlying storage.
     */
    boolean userExists(UserIdentity userIdentity) throws CredentialStorageException;

    /**
     * Adds a new user to the cluster. Fails if the user already exists.
     * 
     * If a client password read module is plugged in to the authorisation module, then the supplied credential provider
     * is destroyed at the end of this method.
     * 
     * @param userIdentity The user to add.
     * @param resourceProvider The credential provider exported by the caller.
     * @throws AuthorisationFailedException If the caller is not authorised.
     * @throws CredentialStorageException If something goes wrong with the underlying storage.
     */
    void addNewUser(UserIdentity userIdentity, CredentialProviderLocal resourceProvider) throws AuthorisationFailedException, CredentialStorageException;

    /**
     * adds a new administrator user to the MJS.  Fails if the user already exists.
     * <p>
     * This is an administrator only operation, and will fail if the current caller is
     * not an administrator.
     * <p>
     * The password of the user to be added should be passed as part of resourceProvider
     * <p>
     * This method can only be used when the Admin has been set to someone other than the current caller, but the identity of that
     * user does not matter.
     *
     * @param user The user identity to create as an administrator of the cluster
     * @param resourceProvider a credential provider exported by the caller that can be queried for any relevant passwords
     *
     * @throws AuthorisationFailedException If the current caller is not an administrator
     * @throws CredentialStorageException if something goes wrong with the underlying storage
     */
    void addAdminUser(UserIdentity user, CredentialProviderLocal resourceProvider) throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Changes the password of an existing user. Fails if the user does not exist.
     * <p>
     * if non-admin user, then they need to authenticate as themselves.
     * <p>
     * If a client password read module is plugged in to the authorisation module, then the supplied credential provider
     * is destroyed at the end of this method.
     * 
     * @param userIdentity The user to change the password of.
     * @param previousCredentailProvider The credential provider exported by the caller to authorise the change.
     * @param updatedCredentialProvider The credential provider exported by the caller to retrieve the new password.
     * @throws AuthorisationFailedException If the caller is not authorised.
     * @throws CredentialStorageException If something goes wrong with the underlying storage.
     */
    void changeCredentialsOfExistingUser(UserIdentity userIdentity, CredentialProviderLocal previousCredentailProvider, CredentialProviderLocal updatedCredentialProvider) throws AuthorisationFailedException, CredentialStorageException;

    /**
     * Returns an optional remote proxy for the authorisation module.
     * @return The remote authorisation module.
     */
    RemoteAuthorisationModule getRemoteAuthorisationModule();
}
