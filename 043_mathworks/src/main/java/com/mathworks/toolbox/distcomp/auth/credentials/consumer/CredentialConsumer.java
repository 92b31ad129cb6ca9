package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/*
 * Methods for prompting the user for credentials.
 */
public interface CredentialConsumer
{
        /**
         * Ask for the 'current' password.
         * 
         * @param id The identity of the user of the service
         * @return The user's current token
         * @throws NoCredentialsEnteredException If no credentials were entered
         * @throws CredentialCreationException If there was a problem constructing the token
         */
        public CurrentTokenReturn promptForCurrentPassword(
                UserIdentity id ) 
            throws NoCredentialsEnteredException, CredentialCreationException;
        
        
    /**
     * Ask for the 'new' password.
     * 
     * @param id The identity of the user of the service
     * @return The user's new token
     * @throws NoCredentialsEnteredException If no credentials were entered
     * @throws CredentialCreationException If there was a problem constructing the token
     */
        public NewPasswordReturn promptForNewPassword( 
                final UserIdentity id ) 
            throws NoCredentialsEnteredException, CredentialCreationException;


        /**
         * Ask for the 'current' password and then a 'new' password.
         * 
         * @param id The identity of the user of the service
         * @return The user's new token
         * @throws NoCredentialsEnteredException If no credentials were entered
         * @throws CredentialCreationException If there was a problem constructing the token
         */
        public ChangePasswordReturn promptForChangePassword(
                final UserIdentity id ) 
            throws NoCredentialsEnteredException, CredentialCreationException;
        
        
    /**
     * Ask whether the given user identity has the authority to access a service
     * and have the user sign with their password.
     * 
     * @param id The identity we're looking to authenticate
     * @return The user's current token
     * @throws NoCredentialsEnteredException If no credentials were entered
     * @throws CredentialCreationException If there was a problem constructing the token
     */
        public CurrentTokenReturn promptForUserAuthorisation(
                final UserIdentity id ) throws NoCredentialsEnteredException, CredentialCreationException;
        
        
    /**
     * Prompts for identity appropriate for the consumer.
     * 
     * @param defaultId The identity which should be shown to represent user's default
     * @return The identity of the user prepared to login
     * @throws NoCredentialsEnteredException If user cancels the login prompting
     */
        public UserIdentity promptForIdentity( 
                final UserIdentity defaultId ) throws NoCredentialsEnteredException;
        
        
    /**
     * @return consumer type
     */
        public ConsumerType getType();
}
