/*
 * Handle to one payload kept in a data store: a random Uuid gives the handle its identity, a byte
 * count gives its declared size, and a DataStore reference carries its remote reads and writes.
 * equals and hashCode use only the Uuid, so items work as map keys and two items of equal size
 * stay distinct. The streams it hands out are buffered by the store's minimum transfer size, so
 * each remote call carries a block of about that size rather than every small write.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

public class DataStoreItem implements TransferableData, Serializable {
    private static final long serialVersionUID = 9119531186051816439L;
    
    /**
     * Generated once per instance; it is the sole basis of equality.
     */
    private final Uuid fDataID = UuidFactory.generate();
    private final long fNumDataBytes;
    private DataStore fDataStoreProxy;

    public DataStoreItem(long numBytes, DataStore dataStore) {
        fNumDataBytes = numBytes;
        fDataStoreProxy = dataStore;
    }

    public long getNumBytes() {
        return fNumDataBytes;
    }

    DataStore getDataStore() {
        return fDataStoreProxy;
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getInputStream() {
        assert fDataStoreProxy != null : "The data store proxy must be set in order to get a data store item input stream";
        BufferedInputStream dataStoreInputStream = null;
        // If the minimum transfer size cannot be fetched from the data store, null is returned.
        try {
            DataStoreInputStream dsis = new DataStoreInputStream() {
                protected byte[] readImpl(int numBytesToRead) throws RemoteException, TransferableMJSException {
                    return fDataStoreProxy.read(DataStoreItem.this, numBytesToRead);
                }
            };
            // The long transfer size is cast to int here, so it must fit in an int to give a valid
            // buffer size.
            dataStoreInputStream = new BufferedInputStream(dsis, (int)fDataStoreProxy.getMinTransferSize());
        } catch (RemoteException e) {
            // Ignore exception
        }
        
        return dataStoreInputStream;
    }

    public OutputStream getOutputStream() {
        assert fDataStoreProxy != null : "The data store proxy must be set in order to get a data store item output stream";
        BufferedOutputStream dataStoreOutputStream = null;
        
        try {
            DataStoreOutputStream dsos = new DataStoreOutputStream() {
                protected void writeImpl(byte[] data) throws RemoteException, TransferableMJSException{
                    fDataStoreProxy.write(DataStoreItem.this, data);
                } 
            };
            dataStoreOutputStream = new BufferedOutputStream(dsos, (int)fDataStoreProxy.getMinTransferSize());
        } catch (RemoteException e) {
            // Ignore exception
        }
        // As with getInputStream, a null result means the transfer size could not be fetched, so
        // callers must check for null.
        return dataStoreOutputStream;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DataStoreItem)) {
            return false;
        }
        DataStoreItem otherItem = (DataStoreItem) obj;
        return otherItem.fDataID.equals(fDataID);
    }
    
    public int hashCode() {
        return fDataID.hashCode();
    }

}
