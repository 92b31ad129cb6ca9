package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A remotely exported AuthorisationModule
 */
public interface RemoteAuthorisationModule extends Serializable {
    /**
     * Perform an invocation that needs authorisation
     * 
     * @param request a request which requires authorisation to perform
     * @param store a credential store containing security tokens
     * @throws AuthorisationFailedException
     * @throws MJSException if a an error happens during the operation invocation
     */
    <T> T invokeWithAuth(AbstractInvocationWithAuth<T> request, CredentialStore<AuthenticationToken> store) throws AuthorisationFailedException, RemoteException, MJSException;
    
    
    /**
     * Prompts the consumer for the current password of a user
     * 
     * @return the current password from the consumer depending on the consumer implementation
     * @throws AuthorisationFailedException
     */
    CurrentTokenReturn promptForCurrentPassword(UserIdentity userIdentity, Throwable cause) throws AuthorisationFailedException;
    
    /**
     * Prompts the consumer for a new password for a user
     * 
     * @param null or userIdentity - the consumer implementation can either prevent a user switch, or display the current user as read only
     * @return an appropriate new password from the consumer depending on the consumer implementation and confirm the password if needed
     * @throws AuthorisationFailedException
     */
    NewPasswordReturn promptForNewPassword(UserIdentity userIdentity) throws AuthorisationFailedException;
    
    /**
     * Prompt for a new password, with extra reason for the request (ie exception message)
     * 
     * @param null or userIdentity - the consumer implementation can either prevent a user switch, or display the current user as read only
     * @return an appropriate new password from the consumer depending on the consumer implementation and confirm the password if needed
     * @throws AuthorisationFailedException
     */
    NewPasswordReturn promptForNewPassword(UserIdentity userIdentity, Throwable context) throws AuthorisationFailedException;

    /**
     * Prompt to change a password
     * 
     * @param null or userIdentity - the consumer implementation can either prevent a user switch, or display the current user as read only
     * @return an appropriate new password from the consumer depending on the consumer implementation and confirm the password if needed
     * @throws AuthorisationFailedException
     */
    ChangePasswordReturn promptForChangePassword(UserIdentity currentUserIdentity, UserIdentity targetUserIdentity) throws AuthorisationFailedException;
    
    /**
     * Prompt to change a password, with extra reason for the request (ie exception message)
     * 
     * @param null or userIdentity - the consumer implementation can either prevent a user switch, or display the current user as read only
     * @return an appropriate new password from the consumer depending on the consumer implementation and confirm the password if needed
     * @throws AuthorisationFailedException
     */
    ChangePasswordReturn promptForChangePassword(UserIdentity currentUserIdentity, UserIdentity targetUserIdentity, Throwable context) throws AuthorisationFailedException;
    
    /**
     * Prompts the consumer for a temporary set of credentials
     * 
     * @return an appropriate username and password from the consumer depending on the consumer implementation
     * @throws AuthorisationFailedException
     */
    CurrentTokenReturn promptForTemporaryUserSwitch(UserIdentity userIdentity) throws AuthorisationFailedException;
    
    /**
     * Prompts the consumer for a user name
     * 
     * @return an appropriate username from the consumer depending on the consumer implementation
     * @throws AuthorisationFailedException
     */
    UserIdentity promptForIdentity(UserIdentity userIdentity) throws AuthorisationFailedException;
    
    /**
     * @return the factory used to create the consumer
     */
    CredentialConsumerFactory getConsumerFactory();
    
    /**
     * Set the factory used to create the consumer
     */
    void setConsumerFactory(final CredentialConsumerFactory factory);
    
    /**
     * Create a credential store
     */
    CredentialStore<AuthenticationToken> createCredentialStore(final String userIdentity);
    
    /**
     * Make a copy of this instance
     */
    RemoteAuthorisationModule copy();
}
