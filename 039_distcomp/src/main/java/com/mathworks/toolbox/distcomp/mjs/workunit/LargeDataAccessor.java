package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * Base class for classes that read and write data stored in the data storage.
 */
public abstract class LargeDataAccessor {

    /**
     * Read the data from the given storage and puts it to the given stream.
     * @param dataItem the data item describing which data to read
     * @param output the stream to output the data to
     * @param dataStorage the storage to read the data from
     * @param size the number of bytes to read
     * @return the number of bytes of data actually read
     * @throws StorageException if an error occurs
     */
    public long readLargeData(final LargeStorageItem dataItem, final OutputStream output, final DataStorage dataStorage, final long size) throws StorageException {
        // Missing data is read as 0 bytes rather than raising an error.
        try {
            return dataStorage.readData(dataItem.getDataID(), output, size);
        } catch (DataNotFoundException e) {
            return 0;
        }
    }
    
    /**
     * Read the data from the given storage.
     * @param dataItem the data item describing which data to read
     * @param dataStorage the storage to read the data from
     * @return the data in a <code>byte[]</code>
     * @throws StorageException if an error occurs
     */
    public byte[] readLargeData(final LargeStorageItem dataItem, final DataStorage dataStorage) throws StorageException {
        try {
            return dataStorage.readData(dataItem.getDataID());
        } catch (DataNotFoundException e) {
            // Missing data gives null rather than an exception.
            return null;
        }
    }

    /**
     * Write the given data to the given storage.
     * @param dataItem the data item describing the data to write
     * @param data the data to write to the storage
     * @param dataStorage the storage
     * @return the new data item for the written data
     * @throws MJSException if an error occurs
     */
    public LargeStorageItem writeLargeData(final LargeStorageItem dataItem, final TransferableData data, final DataStorage dataStorage) throws MJSException {
        // The data ID is always kept; only the size changes. A stored size of 0 means nothing is
        // in storage under that ID.
        LargeStorageItem newDataItem;
        final long oldSize = dataItem.getNumBytes();
        final Uuid dataID = dataItem.getDataID();
        // Null or empty data clears the item. Storage is touched only if something was stored
        // before, and the result has size 0 under the same ID.
        if (data == null || data.getNumBytes() == 0) {
            if (oldSize != 0) {
                // Client has erased the data, so remove it from storage
                dataStorage.removeData(dataID);
            }
            newDataItem = new LargeStorageItem(dataID, 0);
        }
        else {
            final long newSize = data.getNumBytes();
            // An existing item is updated in place. A first write goes through putDataInStorage,
            // which decides where the item is filed.
            if (oldSize != 0) {
                // Overwrite data with new data
                dataStorage.updateData(dataID, data.getInputStream(), newSize);
            }
            else {
                putDataInStorage(dataID, data.getInputStream(), newSize, dataStorage);
            }
            newDataItem = new LargeStorageItem(dataID, newSize);
        }
        return newDataItem;
    }
    
    /**
     * Appends the given data to the end of the given data in storage.
     * @param dataItem the data item describing the data to append
     * @param data the data to append
     * @param dataStorage the data storage
     * @return the new data item for the appended data
     * @throws StorageException if an error occurs
     */
    public LargeStorageItem appendToLargeData(final LargeStorageItem dataItem, final TransferableData data, final DataStorage dataStorage) throws StorageException {
        // The size and ID of dataItem are used below, so null would fail there.
        assert dataItem != null : "A work unit's dataItem must never"
                + " be null";

        LargeStorageItem newDataItem;

        final long oldSize = dataItem.getNumBytes();
        final Uuid dataID = dataItem.getDataID();
        // Appending nothing returns the same item and leaves storage untouched.
        if (data == null || data.getNumBytes() == 0) {
            newDataItem = dataItem;
        }
        else {
            final long newSize = data.getNumBytes();
            if (oldSize != 0) {
                // Append data to end of existing data
                dataStorage.appendToData(dataID, data.getInputStream(), newSize);
            }
            else {
                // First datum, so store it
                putDataInStorage(dataID, data.getInputStream(), data.getNumBytes(), dataStorage);
            }
            // The new size is the sum of both sizes; for example, 100 stored bytes plus 50
            // appended gives 150.
            newDataItem = new LargeStorageItem(dataID, oldSize + newSize);
        }
        return newDataItem;
    }

    /**
     * Places the given data in the given storage.
     * @param dataID the id of the data
     * @param input the stream of data
     * @param size the number of bytes in the data
     * @param dataStorage the storage in which to place the data
     * @throws StorageException if an error occurs
     */
    abstract void putDataInStorage(final Uuid dataID, final InputStream input, final long size, final DataStorage dataStorage)
            throws StorageException;
}
