package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;

import java.io.InvalidObjectException;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * The DataStoreProxy is the proxy for the DataStoreImpl.  This
 * proxy only supports the storage and retreival of data.  It does not provide
 * the ability for the creation or destruction of the data stores.
 */
public class DataStoreProxy extends DistcompProxy implements DataStore
{
    /** The version ID for serialized instances of this class. */
    private static final long serialVersionUID = 1;
    
    /**
     * The maximum number of bytes that can be stored in the Datastore being
     * proxied.
     */
    private long fDataStoreSize;
    
    /**
     * The cached proxy for the DataStore.  This is not initialized until it
     * is needed.
     */
    private transient Object fCachedProxy;

    /**
     * Constructs a proxy for the given DataStore.
     *
     * @param aDataStore The exported data store.
     * @param fUuid The unique id of the data store.
     * @param aSize The size of the data store in bytes.
     *
     * @throws DistcompProxy.SerializeProxyException
     *                 if the data store cannot be serialized into the proxy.
     */
    public DataStoreProxy(final DataStore aDataStore, final Uuid fUuid, final long aSize)
        throws DistcompProxy.SerializeProxyException {
        
        // The size is stored beside the stub, so size queries on the proxy need no remote call.
        super(aDataStore, fUuid);
        fDataStoreSize = aSize;
    }

    // DataStore methods -- //
    public void write(final DataStoreItem aItem, final byte[] aData) throws RemoteException
    {
        ((DataStore) getSerializedProxy()).write(aItem, aData);
    }
    public byte[] read(final DataStoreItem aItem, final int aOffset) throws RemoteException
    {
        return ((DataStore) getSerializedProxy()).read(aItem, aOffset);
    }
    public void remove(final DataStoreItem[] aItems) throws RemoteException
    {
        ((DataStore) getSerializedProxy()).remove(aItems);
    }
    
    /** Get the data store size of this proxy */
    public long getDataStoreSize()
    {
        // This answers from the value captured at construction, with no remote call.
        return fDataStoreSize;
    }
    
    @Override
    protected Object getSerializedProxy() throws DistcompProxy.DeserializeProxyException {
        // The stub is deserialized once and cached. The field is transient, so each deserialized
        // copy of the proxy rebuilds its cache on first use.
        if (fCachedProxy == null) {
            fCachedProxy = super.getSerializedProxy();
        }

        return fCachedProxy;
    }

    /**
     * Serialization calls this when the stream carries no data for this class. Refusing it
     * prevents a proxy whose size field was never read.
     */
    private void readObjectNoData() throws InvalidObjectException {
        throw new InvalidObjectException("No data found when " +
            "deserializing the proxy to a DataStore object.");
    }
    
}
