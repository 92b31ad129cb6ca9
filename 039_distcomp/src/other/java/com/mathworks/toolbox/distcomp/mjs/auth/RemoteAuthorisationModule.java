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
 * Defines the methods that an authorisation module should provide to the client.
 */
public interface RemoteAuthorisationModule extends Serializable
{
    /**
     * Invoke an AbstractInvocationWithAuth.
     * @param wrappedInvocation an instance of an AbstractInvocationWithAuth.
     * @param credentialStore a credential store for this particular request.
     */
    public <T> T invokeWithAuth( AbstractInvocationWithAuth<T> wrappedInvocation, CredentialStore<AuthenticationToken> credentialStore ) throws AuthorisationFailedException, RemoteException, MJSException;

    /**
     * Get the current token (password) for the user identified by the UserIdentity.
     * @param userIdentity the UserIdentity to get the current token for.
     * @param cause the failure cause
     * @return a CurrentTokenReturn holding user's input
     */
    public CurrentTokenReturn promptForCurrentPassword( final UserIdentity userIdentity, final Throwable cause )
            throws AuthorisationFailedException;

    /**
     * Get a new password for the user identified by the UserIdentity.
     * @param currentUser the UserIdentity of the (current) logged in user
     * @return a NewPasswordReturn holding user's input
     */
    public NewPasswordReturn promptForNewPassword( final UserIdentity currentUser ) throws AuthorisationFailedException;

    /**
     * Get a new password for the user identified by the new UserIdentity.
     * @param currentUser the UserIdentity of the (current) logged in user
     * @param newUser the new UserIdentity
     * @return a ChangePasswordReturn holding user's input
     */
    public ChangePasswordReturn promptForChangePassword( final UserIdentity currentUser, final UserIdentity newUser )
            throws AuthorisationFailedException;

    /**
     * Get the user confirmation to switch to the new user.
     * @param newUser the UserIdentity to switch to
     * @return a CurrentTokenReturn holding user's input
     */
    public CurrentTokenReturn promptForTemporaryUserSwitch( final UserIdentity newUser )
            throws AuthorisationFailedException;
    
    /**
     * Prompt for a user identity.
     * @param userIdentity the current user identity
     * @return UserIdentity object
     */
    public UserIdentity promptForIdentity( final UserIdentity userIdentity ) throws AuthorisationFailedException;

    /**
     * Get an instance of the CredentialConsumerFactory in use.
     * 
     * @return CredentialConsumerFactory in use.
     */
    public CredentialConsumerFactory getConsumerFactory();

    /**
     * Set the CredentialConsumerFactory to use.
     * 
     * @param factory CredentialConsumerFactory to use.
     */
    public void setConsumerFactory( CredentialConsumerFactory factory );

    /**
     * Create a new instance of a CredentialStore.
     * 
     * @param dbLocation Location where credentials are to be stored. 
     * @return the new credential store
     */
    public CredentialStore<AuthenticationToken> createCredentialStore( String dbLocation );

    /**
     * @return a copy of this RemoteAuthorisationModule
     */
    public RemoteAuthorisationModule copy();
}
