package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.storage.CredentialsNotFoundException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * An authorisation module checks, creates and changes user credentials. It also decides whether a
 * trustee's objects may be used. Every failure to authorise is reported as
 * AuthorisationFailedException.
 */
public interface AuthorisationModule {
    /**
     * Checks the credentials presented by the user
     * @param user The user to whom the credentials apply.
     * @param trustees The owners whose objects user is attempting to use.
     * @param credentialProvider Can be used to obtain passwords from the user
     * @throws AuthorisationFailedException If the credentials are invalid or 
     * do not permit usage of the specified trustees' objects.
     */
    public void checkCredentials(UserIdentity user, List<UserIdentity> trustees,
            CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException;
    /**
     * Checks the credentials for a user only.
     * @param user The user to whom the credentials apply
     * @param credentialProvider Can be used to obtain passwords from the user
     * @throws AuthorisationFailedException If the credentials are invalid.
     * @see #checkCredentials(UserIdentity, List, CredentialProviderLocal)
     */
    public void checkCredentialsUserOnly(UserIdentity user,
            CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException;
    /**
     * Produces a credential of the user for use by the given trustee.
     * @param user The user whose credentials are to be obtained.
     * @param trustee The user who will be using the credentials
     * @return A credential for the user.
     * @throws CredentialCreationException If the actual credential could not 
     * be obtained.
     * @throws CredentialsNotFoundException If credentials cannot be found for
     * the user.
     * @throws RemoteException If communication fails.
     */
    public Credentials getCredentialsForTrustee(UserIdentity user, Trustee trustee)
    throws CredentialCreationException, CredentialsNotFoundException, RemoteException;
    /**
     * Checks whether the trustee should be trusted.
     * @param trustee The owner to be checked for trustworthiness
     * @return True if trust is to be granted.
     */
    public boolean isTrusted(Trustee trustee);
    /**
     * Checks whether a user is known to this module.
     * @param user The user to look up.
     * @return True if the user exists.
     */
    public boolean userExists(UserIdentity user);
    
    /**
     * Adds an ordinary user, taking the credentials from the given provider. Throws
     * AuthorisationFailedException if they cannot be obtained or accepted.
     */
    public void addNewUser(UserIdentity user, CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException;
    /**
     * Like addNewUser, but the user is added as an administrator.
     */
    public void addAdminUser(UserIdentity user, CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException;
    /**
     * Replaces the credentials of a user that already exists. The old provider supplies what
     * proves the current credentials; the new provider supplies the replacements.
     */
    public void changeCredentialsOfExistingUser(UserIdentity user,
            CredentialProviderLocal oldCredentialProvider,
            CredentialProviderLocal newCredentialProvider)
    throws AuthorisationFailedException;
    /**
     * Gets the RemoteAuthorisationModule associated with this module.
     * @return The RemoteAuthorisationModule associated with this 
     * AuthorisationModule.
     */
    public RemoteAuthorisationModule getRemoteAuthorisationModule();
}
