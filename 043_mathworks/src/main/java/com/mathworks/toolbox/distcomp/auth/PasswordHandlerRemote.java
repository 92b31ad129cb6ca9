package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;

import java.rmi.RemoteException;

/**
 * This provides functions to access the users' identities and passwords.
 */
public interface PasswordHandlerRemote {

    /**
     * Checks whether a user exists.
     * @param username The user to check.
     * @return <code>true</code> if the user exists.
     */
    boolean userExists(UserIdentity username) throws RemoteException;
    
    /**
     * Adds a new user to the authorisation system.
     * @param username The username for the new user.
     * @param credProvider a CredentialProvider for accessing the new users
     * credentials on the client system.
     */
    public void addNewUser(UserIdentity username, 
                           CredentialProviderLocal credProvider) 
    throws RemoteException;
    
    /**
     * Changes the credentials of an existing user.
     * @param username The user to change credentials for.
     * @param existingCredentialsProvider a CredentialProvider that has 
     * credentials that are currently in the system and are being changed.
     * @param newCredentialsProvider a CredentialProvider for the users new
     * credentials.
     */
    public void changeCredentialsOfExistingUser(UserIdentity username, 
                                                CredentialProviderLocal existingCredentialsProvider,
                                                CredentialProviderLocal newCredentialsProvider) 
        throws RemoteException;
}
