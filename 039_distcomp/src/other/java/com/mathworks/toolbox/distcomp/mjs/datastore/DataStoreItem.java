package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Class for representing a single item of data within a data store. This class
 * is written to be sent across the wire to clients.
 *
 */
public class DataStoreItem implements TransferableData, Serializable {

    private static final long serialVersionUID = 9119531186051816439L;

    /**
     * Pointer to the actual data stored in a data store
     */
    private final Uuid fDataID;

    /**
     * The number of bytes for this piece of data
     */
    private final long fNumDataBytes;

    /**
     * The proxy object that represents this data store
     */
    private DataStore fDataStoreProxy;

    
    /**
     * Constructs a new DataStoreItem. One should never have to call this from
     * the cleint side as {@link DataStoreImpl#putByteBufferItem(ByteBufferItem)}
     * will construct these internally and return them.
     * @param numDataBytes the number of bytes for this piece of data
     * @param dataStoreProxy the exported proxy for the data store
     */
    public DataStoreItem(final long numDataBytes, final DataStore dataStoreProxy) {
        // Each item gets a new random id, so two items of equal size are still distinct map keys.
        fDataID = UuidFactory.generate();
        fNumDataBytes = numDataBytes;
        // The proxy is serialized with the item, letting a receiving process open streams back to
        // the store that holds the data.
        fDataStoreProxy = dataStoreProxy;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.LargeData#getNumBytes()
     */
    @Override
    public long getNumBytes() {
        return fNumDataBytes;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData#getInputStream()
     */
    @Override
    public InputStream getInputStream() {
            assert (fDataStoreProxy != null) : "The data store proxy must be set in order to get a data store item input stream";
            BufferedInputStream inputStream = null;
            
            try {
                // Each buffer refill asks for the minimum transfer size, which must fit in an int.
                // If getMinTransferSize throws RemoteException, null is returned.
                inputStream = new BufferedInputStream(new DataStoreInputStream(fDataStoreProxy, this),
                                                  (int) fDataStoreProxy.getMinTransferSize());
            } catch (RemoteException ignore) {}
            
            return inputStream;
    } 


    /**
     * Gets an {@link OutputStream} to the DataStore for which the given item stores data.
     * @return the OutputStream
     */
    public OutputStream getOutputStream() {
        assert (fDataStoreProxy != null) : "The data store proxy must be set in order to get a data store item output stream";
        BufferedOutputStream outputStream = null;
        
        try {
            // Writes reach the store in chunks of the minimum transfer size. The first chunk makes
            // the store reserve this item's full getNumBytes, so that size must be right before
            // writing.
            outputStream = new BufferedOutputStream(new DataStoreOutputStream(fDataStoreProxy, this),
                                                    (int) fDataStoreProxy.getMinTransferSize());
        } catch (RemoteException ignore) {}
        
        return outputStream;
    }

    
    /**
     * Equality of a DataStoreItem is determined by the underlying {@link #fDataID}
     * object.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == null || !(object instanceof DataStoreItem)) {
            return false;
        }
        
        final DataStoreItem item = (DataStoreItem) object;
        // Only the id is compared. Size and proxy are ignored, which matches hashCode.
        return item.fDataID.equals(fDataID);
    }
    
    @Override
    public int hashCode() {
        return fDataID.hashCode();
    }

}
