package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ConsumerType;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * This class is sent up to the client, and provides the auth functionality
 * that is local to the client side.
 */
public interface RemoteAuthorisationModule extends Serializable {

    /**
     * Applies the procedure encapsulated in the given Invocation.
     * @param invocation The procedure to invoke.
     * @param credentialStore The credential store.
     * @param <T> The return type of the invocation.
     * @return The result of the invocation.
     */
    <T> T invokeWithAuth(final InvocationWithAuth<T> invocation,
                         final CredentialStore<AuthenticationToken> credentialStore) 
    throws AuthorisationFailedException, RemoteException;
    
    /**
     * Adds a new user (using the password handler to access the authentication
     * infrastructure) with credentials obtained from the passed in 
     * credential store.
     */
    void addNewUser(UserIdentity userIdentity, 
                    CredentialStore<AuthenticationToken> provider,
                    PasswordHandlerRemote pHandler) 
    throws AuthorisationFailedException, RemoteException;

    /**
     * changes the credentials of an existing user, using the password handler 
     * to access the authentication infrastructure.
     */
    void changeCredentialsOfExistingUser(UserIdentity userIdentity,
                                         CredentialStore<AuthenticationToken> provider,
                                         PasswordHandlerRemote pHandler) 
    throws AuthorisationFailedException, RemoteException;
    
    /**
     * prompts for an alternative identity to the provided one.
     */
    public UserIdentity promptForIdentity(UserIdentity initialIdentity) throws AuthorisationFailedException;

    /**
     * Returns whether or not this module allows interactive authentication
     * (i.e. displays a dialog, or prompt, asking for a username or password).
     */
    public boolean getInteractiveAuthentication();

    /**
     * sets whether or not this module is allowed 
     * to use interactive authentication.
     */
    public void setInteractiveAuthentication(boolean pInteractiveAuthentication);

    /**
     * Returns the consumer type that this module uses.
     */
    public ConsumerType getConsumerType();

    /**
     * sets the consumer type that this module uses.
     */
    public void setConsumerType(ConsumerType pConsumerType);
}
