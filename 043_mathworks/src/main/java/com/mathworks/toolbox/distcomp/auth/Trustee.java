package com.mathworks.toolbox.distcomp.auth;

import java.rmi.RemoteException;

/**
 * The Trustee is fetched to retrieve the Encryptor required to encrypt the
 * credentials being delivered.
 *
 */
public interface Trustee extends RemoteTrustModule {

    /**
     * Each call goes over RMI, so it may throw RemoteException if the remote trust module cannot
     * be reached.
     */
    public String getName() throws RemoteException;

    /**
     * Create a new random salt.
     * <p>
     * @return the salt
     * @throws java.rmi.RemoteException
     */
    public byte[] createSalt() throws RemoteException;

    /**
     * Return an
     * <code>Encryptor</code> object to perform encryption.
     * <p>
     * @return the encryptor
     */
    public CryptoModule.Encryptor getEncryptor();
}
