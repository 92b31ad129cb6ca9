package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;

import java.rmi.RemoteException;

/**
 * Interface for classes that manage users and their credentials.
 */
public interface PasswordHandlerRemote
{
    /**
     * Returns true iff the user specified by the given UserIdentity exists.
     * @param userIdentity the UserIdentity to check the existence of.
     * @return true iff the user specified by the given UserIdentity exists.
     * @throws RemoteException if a communications failure occurs.
     */
    public boolean userExists( UserIdentity userIdentity ) throws RemoteException, TransferableMJSException;
    
    /**
     * Creates a new user with the given CredentialProviderLocal.
     * @param invokingUser the UserIdentity of the user invoking this method.
     * @param newUserCredentialProvider the CredentialProviderLocal for the user to be
     *        created.
     * @throws TransferableMJSException if the addition of the new user fails
     * @throws RemoteException if a communications failure occurs.
     */
    public void addNewUser( UserIdentity invokingUser, CredentialProviderLocal newUserCredentialProvider ) throws RemoteException, TransferableMJSException;
    
    /**
     * Creates a new admin user using the given CredentialProviderLocal.
     * @param adminCredentialProvider the CredentialProviderLocal for the admin user.
     * @throws TransferableMJSException if the addition of admin fails
     * @throws RemoteException if a communications failure occurs.
     */
    public void addAdminUser( CredentialProviderLocal adminCredentialProvider ) throws RemoteException, TransferableMJSException;
    
    /**
     * Change the credentials of an existing user.
     * @param targetUserIdentity the UserIdentity of the user to change credentials for.
     * @param oldCredentialProvider the CredentialProviderLocal for the old credentials.
     * @param newCredentialProvider the CredentialProviderLocal for the new credentials.
     * @throws TransferableMJSException if the password change fails
     * @throws RemoteException if a communications failure occurs.
     */
    public void changeCredentialsOfExistingUser( UserIdentity targetUserIdentity,
                                                 CredentialProviderLocal oldCredentialProvider,
                                                 CredentialProviderLocal newCredentialProvider ) throws RemoteException, TransferableMJSException;

    /**
     * Obtain a UserIdentity for the admin user.
     */
    public UserIdentity getAdminUserIdentity() throws RemoteException, TransferableMJSException;
}
