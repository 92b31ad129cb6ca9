package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * This interface defines a set of methods for getting credentials from a source. Each method
 * queries the source for credentials according to a specific scenario and returns them in a
 * scenario-specific format.
 */
public interface CredentialConsumer {

    /**
     * Obtain credentials for the user with the provided identity. If credentials cannot be entered,
     * throw a NoCredentialsEnteredException.
     * 
     * @param identity user identity to obtain credentials for
     * @param cause what's gone wrong that credentials are needed
     * @throws NoCredentialsEnteredException if credentials for the role cannot be provided.
     * @return returns the currently entered data for client login
     */
    public CurrentTokenReturn promptForCurrentPassword(UserIdentity identity, Throwable cause)
            throws NoCredentialsEnteredException;

    /**
     * Obtain new credentials for the new user with the provided identity. If credentials cannot be
     * entered, throw a NoCredentialsEnteredException.
     * 
     * @param identity user identity of new user
     * @param cause what's gone wrong that credentials are needed
     * @throws NoCredentialsEnteredException if credentials for the role cannot be provided.
     * @return returns the password for a new account
     */
    public NewPasswordReturn promptForNewPassword(UserIdentity identity, Throwable cause)
            throws NoCredentialsEnteredException;

    /**
     * Obtain new credentials for the user account's new identity. If credentials cannot be entered,
     * throw a NoCredentialsEnteredException.
     * 
     * @param oldIdentity user identity of old user
     * @param newIdentity user identity of new user
     * @param cause what's gone wrong that credentials are needed
     * @throws NoCredentialsEnteredException if credentials for the role cannot be provided.
     * @return returns the new and old passwords
     */
    public ChangePasswordReturn promptForChangePassword(UserIdentity oldIdentity,
            UserIdentity newIdentity, Throwable cause) throws NoCredentialsEnteredException;

    /**
     * Obtain credentials to sign in as a different user temporarily. If credentials cannot be
     * entered, throw a NoCredentialsEnteredException.
     * 
     * @param otherUser user identity of temporary user
     * @throws NoCredentialsEnteredException if credentials for the role cannot be provided.
     * @return returns the password for a temporary account
     */
    public CurrentTokenReturn promptForTemporaryUserSwitch(UserIdentity otherUser)
            throws NoCredentialsEnteredException;

    /**
     * Obtain an identity to log in as. If credentials cannot be entered, throw a
     * NoCredentialsEnteredException.
     * 
     * @param oldIdentity what to prompt for by default.
     * @return returns the new user we're logging in as
     * @throws NoCredentialsEnteredException if credentials for the role cannot be provided.
     */
    public UserIdentity promptForIdentity(UserIdentity oldIdentity)
            throws NoCredentialsEnteredException;
}
