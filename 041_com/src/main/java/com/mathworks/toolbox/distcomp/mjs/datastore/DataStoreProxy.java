package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A client side view of a DataStore which hides the underlying network protocol
 * from the client code.
 */
public class DataStoreProxy implements DataStore, Serializable {

    /**
     * Proxies are serialized to other VMs, so changing this breaks deserialization of proxies
     * written under the old value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * All remote work is delegated to this stub; the proxy itself holds no data.
     */
    private final DataStore fDataStoreStub;
    /**
     * Both sizes are fixed at construction, so their getters never make a network call.
     */
    private final long      fDataStoreSize;
    private final long      fMinTransferSize;
    
    // Whether the underlying DataStore supports the vectorized read/write methods.
    private final boolean fSupportsVectorizedAccess;

    /**
     * Create a DataStore proxy.
     * @param dataStore           a reference to the datastore implementation
     * @param dataStoreSize       the size of the datastore data
     * @param minTransferSize     the minimum size of the data transfer over 
     *                            the network connection
     * @param supportsVectorizedCalls  indicates if the underlying DataStore 
     *                            implementation supports vectorized methods
     */
    public DataStoreProxy(DataStore dataStore, long dataStoreSize, long minTransferSize, boolean supportsVectorizedCalls) {
        fDataStoreStub = dataStore;
        fDataStoreSize = dataStoreSize;
        fMinTransferSize = minTransferSize;
        fSupportsVectorizedAccess = supportsVectorizedCalls;
    }

    /**
     * @return <code>true</code> if the underlying DataStore supports vectorized 
     * method calls, otherwise <code>false</code>
     */
    boolean supportVectorizedCalls() {
        return fSupportsVectorizedAccess;
    }
    
    /**
     * @return the value of the minimum transfer size
     */
    public long getMinTransferSize() {
        return fMinTransferSize;
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#write(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, byte[])
     * {@inheritDoc}
     */
    public void write(final DataStoreItem item, final byte[] data) 
                            throws RemoteException, 
                                   TransferableMJSException {
        
        // The metric is recorded before the remote call, so calls that fail are still counted.
        JobManagerMetrics.recordOutgoingNetworkCall("write");
        
        fDataStoreStub.write(item, data);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#write(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem[], byte[])
     * {@inheritDoc}
     */
    public void write(final DataStoreItem[] items, final byte[] data) 
                            throws RemoteException, 
                                   TransferableMJSException {
    
        // The check comes first, so an unsupported call is neither counted nor sent over the
        // network.
        if (supportVectorizedCalls()) {
            JobManagerMetrics.recordOutgoingNetworkCall("write");
            
            fDataStoreStub.write(items, data);
        } else {
            throw new UnsupportedOperationException(
                    "The underlying DataStore does not support vectorized methods");            
        }
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#read(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, int)
     * {@inheritDoc}
     */
    public byte[] read(final DataStoreItem item, final int numBytes) 
                            throws RemoteException, 
                                   TransferableMJSException {
        
        // The metric is counted before the call, as in write.
        JobManagerMetrics.recordOutgoingNetworkCall("read");
        
        return fDataStoreStub.read(item, numBytes);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#read(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem[], int)
     * {@inheritDoc}
     */
    public byte[] read(final DataStoreItem[] items, final int numBytes) 
                            throws RemoteException, 
                                   TransferableMJSException {
        // The same gate as the vectorized write: an unsupported call throws locally without being
        // counted.
        if (supportVectorizedCalls()) {
            JobManagerMetrics.recordOutgoingNetworkCall("read");
            
            return fDataStoreStub.read(items, numBytes);
        } else {
            throw new UnsupportedOperationException(
                    "The underlying DataStore does not support vectorized methods");            
        }
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#remove(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem[])
     * {@inheritDoc}
     */
    public void remove(DataStoreItem[] items) 
                            throws RemoteException, 
                                   TransferableMJSException {
        
        // remove has no vectorization check, although it takes an array.
        JobManagerMetrics.recordOutgoingNetworkCall("remove");
        
        fDataStoreStub.remove(items);
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#getDataStoreSize()
     * {@inheritDoc}
     */
    public long getDataStoreSize() {
        // This returns the cached size and records no network metric.
        return fDataStoreSize;
    }

}
