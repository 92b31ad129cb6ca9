package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;

import java.rmi.RemoteException;

/**
 * This class combines an object for doing some operation,
 * together with some parameters defining the user that is making this
 * invocation.
 *
 * The user and credential provider are used by the security module
 * to determine the specifics of how to perform the operation.
 *
 * @param <T> The return type of the operation
 */
public abstract class InvocationWithAuth<T> {

    /**
     * No constructor sets this, so it stays null until setCredentialProvider is called.
     */
    private CredentialProviderLocal fCredentialProvider;
    private UserIdentity fUser;

    /**
     * Creates an Invocation without a user.
     */
    public InvocationWithAuth() {
        // Without a user, getUser returns null until setUser is called.
        fUser = null;
    }

    /**
     * Creates an Invocation which uses the given user.
     */
    public InvocationWithAuth(UserIdentity user) {
        fUser = user;
    }

    /**
     * Returns our CredentialProvider.
     */
    public CredentialProviderLocal getCredentialProvider() {
        return fCredentialProvider;
    }

    /**
     * Sets our CredentialProvider.
     */
    public void setCredentialProvider(CredentialProviderLocal pCredentialProvider) {
        this.fCredentialProvider = pCredentialProvider;
    }

    /**
     * Returns our user.
     */
    public UserIdentity getUser() {
        return fUser;
    }

    /**
     * Sets our user.
     */
    public void setUser(final UserIdentity pUser) {
        // Both the user and the provider can be replaced after construction, so invoke sees
        // whatever was set last.
        this.fUser = pUser;
    }

    /**
     * Invokes the operation as specified in the contained arguments.
     * @return T The return for the operation we are invoking.
     * @throws RemoteException If an error occurs when attempting to perform
     * this operation.
     */
    public abstract T invoke() throws RemoteException;
}
