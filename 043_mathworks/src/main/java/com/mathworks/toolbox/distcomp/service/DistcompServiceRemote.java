/*
 * The remote interface of a service, adding security level, evidence exchange, disposal and
 * log-level control as remote calls.
 */
package com.mathworks.toolbox.distcomp.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DistcompServiceRemote extends DistcompService, Remote {
    int getSecurityLevel() throws RemoteException;
    Object provideEvidence(Object evidence) throws RemoteException;
    void dispose() throws RemoteException;
    int getLogLevel() throws RemoteException;
    void setLogLevel(int level) throws RemoteException;
}
