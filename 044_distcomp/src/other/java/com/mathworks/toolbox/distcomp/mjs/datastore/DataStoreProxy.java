package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;

import java.io.InvalidObjectException;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Proxies a data store implementation
 */
public class DataStoreProxy extends DistcompProxy implements DataStore {

	/**
	 * Changing this value stops previously serialized proxies from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	
    private long fDataStoreSize;

    // Transient cached proxy reference
    private transient Object fCachedProxy;

    /**
     * Creates a new proxy with the supplied handles.
     * 
     * @param remote the remote half of the proxy
     * @param uuid the UUID of the proxy
     * @param numBytes the size of the data store
     * @throws SerializeProxyException
     */
    public DataStoreProxy(DataStore remote, Uuid uuid, long numBytes) throws DistcompProxy.SerializeProxyException {
    	super(remote, uuid);
    	fDataStoreSize = numBytes;
    }

    /**
     * Calls the remote data store to write data to an item.
     * There should only be one call to write on a particular item. All
	 * subsequent reads may read from the same internal buffer. 
	 * A client must ensure to call remove to clean up after itself. 
     * 
     * @param item the item to which to write the data, must not be null
     * @param data the data to write, may be null
     * @throws RemoteException
     */
    @Override
    public void write(DataStoreItem item, byte[] data) throws RemoteException {
        ((DataStore)getSerializedProxy()).write(item, data);
    }

    /**
     * Read a maximum of maxNumBytes from a data store item.
     * 
     * @param item
     * @param maxNumBytes
     */
    @Override
    public byte[] read(DataStoreItem item, int maxNumBytes) throws RemoteException {
    	return ((DataStore)getSerializedProxy()).read(item, maxNumBytes);
    }
    

    /**
     * Remove the specified items from the data store.
     * 
     * @param items the items to remove, must not be null (order does not matter)
     * @throws RemoteException
     */
    @Override
    public void remove(DataStoreItem[] items) throws RemoteException {
    	((DataStore)getSerializedProxy()).remove(items);
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#getDataStoreSize()
     */
    @Override
    public long getDataStoreSize() {
    	// Answered from the size captured at construction. No remote call is made.
    	return fDataStoreSize;
    }
    
    @Override
    protected Object getSerializedProxy() throws DistcompProxy.DeserializeProxyException {
    	// Fetched once per proxy instance and reused for every later call.
    	if(fCachedProxy == null) {
    		fCachedProxy = super.getSerializedProxy();
    	}
    	return fCachedProxy;
    }
       
    /**
     * Refuse deserialization when no data is present.
     * @throws InvalidObjectException
     */
    private void readObjectNoData() throws InvalidObjectException {
        // Called by Java serialization when the stream holds no data for this class. A proxy
        // without its remote half is refused.
        throw new InvalidObjectException("No data found when deserializing "
                + "the proxy to a DataStore object.");
    }

}
