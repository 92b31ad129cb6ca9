package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface to a single remote data store shared by many clients 
 * (which should be located on the same machine). This store is used as a swap
 * when there isn't enough memory to perform an operation.
 */
public interface DataStore extends Distcomp, Remote {
    /**
     * Writes data item into swap
     * @param dataItem a non-null data item reference
     * @param data a non-null array of bytes
     * @throws RemoteException if an error occurred in the invocation
     */
    void write(final DataStoreItem dataItem,
               final byte[] data) throws RemoteException;
    
    /**
     * Reads data of an existing data item from swap. If dataItem is not in swap,
     * i.e. it's newly allocated by the client, a null pointer is returned. If 
     * item exists and it provides less than readChunkSize data, then under
     * normal operation this read will delete the item from swap.
     * @param dataItem a non-null data store item
     * @param readChunkSize maximum amount of data to read. This amount should be
     * at least com.mathworks.toolbox.distcomp.nativedmatlab.Version.LARGE_DATA_BLOCK_SIZE
     * bytes
     * @return the data read, or null if the item is not in swap
     * @throws RemoteException if an error occurred in the invocation
     */
    byte[] read(final DataStoreItem dataItem,
                final int readChunkSize) throws RemoteException;

    /**
     * Delete Data items from swap
     * @param dataItems the data items to delete
     * @throws RemoteException if an error occurred in the invocation
     */
    void remove(final DataStoreItem[] dataItems) throws RemoteException;

    /**
     * Size of data stored in swap
     * @return the size of the data stored in swap
     * @throws RemoteException if an error occurred in the invocation
     */
    long getDataStoreSize() throws RemoteException;

}
