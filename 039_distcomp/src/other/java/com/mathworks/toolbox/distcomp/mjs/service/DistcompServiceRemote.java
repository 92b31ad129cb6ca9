package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface to a distcomp service.
 */
public interface DistcompServiceRemote extends DistcompService, Remote {
    /**
     * Remote method -- invoked by clients to exchange identification evidence.
     * @param evidence client evidence
     * @return server evidence
     * @throws RemoteException if an error occurs in communication
     */
     public Object provideEvidence(Object evidence)
     throws RemoteException;
    /**
     * Generate a new salt stored locally and return it.
     */
     public byte[] createSalt() throws RemoteException;
     
    /**
     * Returns the logging level of this service
     * @return the logging level
     */
    int getLogLevel() throws RemoteException, TransferableMJSException;

}
