/*
 * Remote interface through which a proxy asks the exported provider for a user's credentials,
 * passing a salt and encryptor that the provider may use to prepare them for transfer.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.store;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.rmi.Remote;
import java.rmi.RemoteException;

interface CredentialProviderRemote extends CredentialProvider, Remote {
    TransferableCredentials getCredentials(UserIdentity user, byte[] salt, CryptoModule.Encryptor initialEncrypter) throws RemoteException, TransferableMJSException;
}
