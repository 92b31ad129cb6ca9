package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote store addressed by DataStoreItem; every call may fail with RemoteException. Read returns
 * fewer than maxBytes when fewer remain. getDataStoreSize is the cap a sender checks its running
 * total against. getMinTransferSize is the smallest amount that should go through the store rather
 * than directly.
 */
public interface DataStore extends Remote {

    /**
     * Write the given byte[] into the DataStore in the location indicated by the
     * given DataStoreItem.
     * 
     * @param dataItem The DataStoreItem describing where in the DataStore the data
     * should be written.
     * @param data The bytes to be written into the DataStore.
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    void write(DataStoreItem dataItem, byte[] data) throws RemoteException, TransferableMJSException;

    /**
     * Read (up to) the given number of bytes from the location indicated by the given
     * DataStoreItem from this DataStore. If there are fewer bytes remaining than
     * the maxBytes passed in, return the number of bytes remaining.
     * @param dataItem The location in the data store to read from.
     * @param maxBytes The maximum number of bytes to return.
     * @return A byte[] containing up to the maximum number of bytes requested.
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    byte[] read(DataStoreItem dataItem, int maxBytes) throws RemoteException, TransferableMJSException;

    /**
     * Remove a set of items from the DataStore
     * @param dataItems The DataStoreItem[] to remove from the DataStore
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    public  void remove(DataStoreItem[] dataItems) throws RemoteException, TransferableMJSException;

    /**
     * Return the maximum number of bytes this DataStore can hold.
     * @return The maximum size of the DataStore.
     * @throws RemoteException
     */
    long getDataStoreSize() throws RemoteException;


    /**
     * Return the smallest number of bytes that should be transferred through the DataStore.
     * @return The minimum amount of data to transfer through the DataStore.
     * @throws RemoteException
     */
    long getMinTransferSize() throws RemoteException;
}
