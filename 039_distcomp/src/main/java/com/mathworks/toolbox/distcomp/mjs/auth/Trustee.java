package com.mathworks.toolbox.distcomp.mjs.auth;

import java.rmi.RemoteException;

/**
 * A remote trust module that can be validated by a TrustModule.
 */
public interface Trustee extends RemoteTrustModule
{
    /**
     * Get a salt from the other side.
     * 
     * @return the salt bytes
     * 
     * @throws RemoteException if error occurs creating the salt.
     */
    public byte [] createSalt() throws RemoteException;
    
    /**
     * Get the name of this trustee.
     * 
     * @return the name of the trustee
     * 
     * @throws RemoteException if error is encountered generating the name.
     */
    public String getName() throws RemoteException;
}
