package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * This class provides a wrapper around the more primitive 
 * data storage mechanism.
 */

abstract public class LargeDataAccessor
{
    /** 
     * Retrieves the actual data, which must be stored as type byte[]
     * 
     * @param dataItem The reference information for the item's data.
     * @param dataStorage The data storage to read from
     * @return The data, or null if there is no data in storage
     * @throws DataStorageException 
     */
    public byte[] readLargeData(LargeStorageItem dataItem,
                                DataStorage dataStorage) 
        throws DataStorageException
    {
        // Missing data is reported as null, not as an exception. Other storage failures still
        // propagate.
        try {
            return dataStorage.readData(dataItem.getDataID());
        }
        catch ( DataNotFoundException e ) {
            // No data in storage.
            return null;
        }
    }

    /** 
     * Retrieves the actual data into the given stream.
     * 
     * @param dataItem The reference information for the item's data.
     * @param outputStream The stream to which to write data
     * @param dataStorage The data storage to read from
     * @param maxBytes Bound on the returned data length
     * @return Number of bytes of data written to output stream
     * @throws DataStorageException 
     */
    public int readLargeData(LargeStorageItem dataItem, 
                             OutputStream outputStream,
                             DataStorage dataStorage,
                             int maxBytes) 
    throws DataStorageException
    {
        try {
            return dataStorage.readData(dataItem.getDataID(),
                                        outputStream,
                                        maxBytes);
        } catch (DataNotFoundException e) {
            // Missing data reads as zero bytes written.
            return 0;
        }
    }
    
    /** 
     * Writes data into datastore, returning a LargeStorageItem describing 
     * the data written.
     * 
     * @param dataItem The dataItem being updated.
     * @param data Additional data to append
     * @param dataStorage The data storage to which the data is stored.
     * @return A LargeStorageItem describing the new data
     * @throws DataStorageException 
     */
    public LargeStorageItem appendToLargeData(LargeStorageItem dataItem,
                                              TransferableData data,
                                              DataStorage dataStorage)
    throws DataStorageException
    {
        // With assertions disabled, a null dataItem fails at the next line instead.
        assert(dataItem != null) : "A work unit's dataItem must never be null";        

        // A stored size of 0 is taken to mean nothing exists yet under dataId. The first write
        // therefore creates the entry, and later writes append to it.
        int numOldBytes  = dataItem.getNumBytes();
        Uuid dataId = dataItem.getDataID();
        final LargeStorageItem result;
        // Null or empty data leaves storage untouched, and the same dataItem is returned.
        if (data != null && data.getNumBytes() != 0) {
            int numNewBytes = data.getNumBytes();

            // The result keeps the ID and sums the sizes. For example, 100 stored bytes plus 20
            // appended gives 120.
            if (numOldBytes != 0) {
                dataStorage.appendToData(dataId, data.getInputStream(), numNewBytes);
            } else {
                // No data stored yet, so create it.
                putDataInStorage(dataId, data.getInputStream(), data.getNumBytes(), dataStorage);
            }

            // At this point, we have same dataId (which before was passed
            // in as dataItem.getDataId()) and a size of the combined
            // old and new data.
            result = new LargeStorageItem(dataId, numOldBytes + numNewBytes);
        } else {
            // This will have the same dataId as originally passed into the method.
            result = dataItem;
        }

        return result;
    }

    /** 
     * Writes data into datastore, returning a LargeStorageItem describing 
     * the data written.
     * 
     * @param dataItem The dataItem being updated.
     * @param data The data to update
     * @param dataStorage The data storage to which the data is stored.
     * @return A LargeStorageItem describing the new data
     * @throws MJSException 
     */
    public LargeStorageItem writeLargeData(LargeStorageItem dataItem,
                                           TransferableData data,
                                           DataStorage dataStorage)
                                  throws MJSException {
        
        // Obtain the ID and the size of the data currently present
        int oldBytesLength  = dataItem.getNumBytes();
        Uuid dataId = dataItem.getDataID();

        final LargeStorageItem result;
        // Unlike append, this replaces the stored data. Null or empty data removes what is stored.
        if (data != null && data.getNumBytes() != 0) {

            int dataLength = data.getNumBytes();

            if ( oldBytesLength != 0 ) {
                dataStorage.updateData(dataId, data.getInputStream(), dataLength);
            } else {
                // No data stored yet, so create it.
                putDataInStorage(dataId, data.getInputStream(), dataLength, dataStorage);
            }
            // The size is the new length only. For example, 100 stored bytes replaced by 20 gives
            // 20.
            result = new LargeStorageItem(dataId, dataLength);
        } else {
            // The owner writes no data, the new dataItem must reflect
            // that has nothing is in the data storage.
            if (oldBytesLength != 0 ) {
                // The work unit currently has data, expunge it.
                dataStorage.removeData(dataId);
            }
            // The ID is kept with size 0, so a later write creates the entry again through
            // putDataInStorage.
            result = new LargeStorageItem(dataId, 0);
        }

        return result;        
    }

    /**
     * Subclasses choose where a first write goes. JobLargeDataAccessor stores it under its job and
     * closes the stream afterwards.
     */
    abstract void putDataInStorage(Uuid dataId, InputStream is,
                                   int numBytes,
                                   DataStorage dataStorage) 
        throws DataStorageException;
}
