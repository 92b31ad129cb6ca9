package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Acts as a layer between distributed data store server
 * and clients. In order to share the data store between processes
 * it is exported so that it can be called from remote machines. This
 * representation can only be created after the data store has been
 * exported so that there is a valid stub to actually make remotely.
 * Once this class is constructed it should be apparent that it matches
 * the data store it represents.
 *
 */
public class DataStoreProxy implements DataStore, Serializable {

    /**
     * Proxies are serialized into every DataStoreItem sent to clients, so any field change alters
     * what clients receive.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The maximum size, in bytes, this object can store.
     */
    private final long fDataStoreSize;

    /**
     * The remote backing data store that this datastore
     * proxy represents. This proxy should only be created
     * once the data store has been exported as an RMI object.
     */
    private final DataStore fDataStoreStub;

    /**
     * The minimum size in bytes that large data should be before it
     * is transferred through the data store rather than inlined
     */
    private final long fMinTransferSize;
    
    /**
     * Creates a new data store proxy which acts as a
     * layer between data store server and client.
     * @param dataStore the remote stub for a data store
     * @param dataStoreSize the maximum size for the data store
     * @param minTransferSize the smallest size a piece of data can be before 
     * it needs to be transfered using the data store as opposed to payload
     */
    public DataStoreProxy(final DataStore dataStore, final long dataStoreSize, final long minTransferSize) {
       // Size and minimum transfer size are kept here so that reading them needs no remote call.
       // Only write, read and remove go through the stub.
       fDataStoreStub = dataStore;
       fDataStoreSize = dataStoreSize;
       fMinTransferSize  = minTransferSize;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#getMinTransferSize()
     */
    @Override
    public long getMinTransferSize() {
        return fMinTransferSize; 
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#write(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, byte[])
     */
    @Override
    public void write(DataStoreItem item, byte[] data) throws RemoteException, TransferableMJSException {
        // The call is forwarded over RMI. Server-side failures come back as RemoteException or as
        // TransferableMJSException wrapping the original cause.
        fDataStoreStub.write(item, data);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#read(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, int)
     */
    @Override
    public byte[] read(DataStoreItem item, int dataSize) throws RemoteException, TransferableMJSException {
        return fDataStoreStub.read(item, dataSize);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#remove(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem[])
     */
    @Override
    public void remove(DataStoreItem[] items) throws RemoteException, TransferableMJSException {
        fDataStoreStub.remove(items);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#getDataStoreSize()
     */
    @Override
    public long getDataStoreSize() {
        return fDataStoreSize;
    }

    
    
}
