/*
 * Declares the RMI-callable side of credential fetching, which returns transferable credentials
 * for a user using a caller-supplied salt and encryptor, and throws UnknownUserException when the
 * store has no such user.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.rmi.Remote;
import java.rmi.RemoteException;

interface CredentialProviderRemote extends CredentialProvider, Remote {
    public TransferableCredentials getCredentials(UserIdentity user, byte[] salt, CryptoModule.Encryptor encryptor) throws CredentialCreationException, RemoteException, UnknownUserException;
}
