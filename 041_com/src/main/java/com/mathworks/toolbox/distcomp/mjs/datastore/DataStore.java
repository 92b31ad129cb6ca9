/*
 * Remote interface for holding item payloads. write sends bytes into one item or spreads them over
 * several, read returns at most maxBytesToRead bytes from one or several items, and remove frees
 * items. The two getters report the total capacity and the minimum transfer size.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DataStore extends Remote {
    public void write(DataStoreItem item, byte[] data) throws RemoteException, TransferableMJSException; 
    public void write(DataStoreItem[] items, byte[] data) throws RemoteException, TransferableMJSException;

    public byte[] read(DataStoreItem item, int maxBytesToRead) throws RemoteException, TransferableMJSException; 
    public byte[] read(DataStoreItem[] items, int maxBytesToRead) throws RemoteException, TransferableMJSException; 

    public void remove(DataStoreItem[] items) throws RemoteException, TransferableMJSException;

    public long getDataStoreSize() throws RemoteException; 
    public long getMinTransferSize() throws RemoteException; 
}
