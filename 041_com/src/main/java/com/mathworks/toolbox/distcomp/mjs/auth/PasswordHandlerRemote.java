package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;

import java.rmi.RemoteException;

/**
 * Security-related methods accessible remotely
 */
public interface PasswordHandlerRemote {
    
    /**
     * Returns true if username exists in the credential store.
     *
     * @param username The username to lookup.
     *
     * @return If the given user exists in the credential store.
     * @throws RemoteException Any non-application related exception that prevents function completion and resulting in abnormal operation.
     */
    @Deprecated
    boolean userExists( UserIdentity username ) throws RemoteException, TransferableMJSException;
    
    /**
     * Returns true if username exists in the credential store.
     *
     * @param username The username to lookup.
     * @return true if the given user exists in the credential store
     * @throws RemoteException Any non-application related exception that prevents function completion and resulting in abnormal operation.
     * @throws TransferableMJSException The raw exception to be thrown back to client
     */
    boolean userExists2( UserIdentity username ) throws RemoteException, TransferableMJSException;
    
    /**
     * Adds a new user to the credential store.
     *
     * @param username The username to add.
     * @param credentialProvider credential provider
     * @throws RemoteException the remote communication fails
     * @throws TransferableMJSException The raw exception to be thrown back to client
     */
    void addNewUser( UserIdentity username, CredentialProviderLocal credentialProvider ) throws RemoteException, TransferableMJSException;
       
    /**
     * Adds an admin user to the credential store.
     *
     * @param adminCredentialProvider Decrypted admin credentials
     * @throws RemoteException the remote communication fails
     * @throws TransferableMJSException The raw exception to be thrown back to client
     */
    void addAdminUser(final CredentialProviderLocal adminCredentialProvider) throws RemoteException, TransferableMJSException;
    
    /**
     * Changes the credentials for a user
     */
    void changeCredentialsOfExistingUser(final UserIdentity authenticatedUser, final CredentialProviderLocal existingCredentialProvider, final CredentialProviderLocal newCredentialProvider) throws RemoteException, TransferableMJSException;
    
    /**
     * @return admin user name
     * @throws RemoteException the remote communication fails
     * @throws TransferableMJSException The raw exception to be thrown back to client
     */
    UserIdentity getAdminUserIdentity() throws RemoteException, TransferableMJSException;
}
